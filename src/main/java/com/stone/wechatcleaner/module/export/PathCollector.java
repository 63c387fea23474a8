package com.stone.wechatcleaner.module.export;

import a.a.d.d;

import java.util.ArrayList;

/**
 * Casts each value it receives to String and appends it to the given list. ExportDetailFragment
 * uses it to build gallery paths.
 */
final class PathCollector implements d {
    private final ArrayList paths;

    private PathCollector(ArrayList paths) {
        this.paths = paths;
    }

    static d create(ArrayList paths) {
        return new PathCollector(paths);
    }

    @Override
    public void a(Object o) {
        paths.add((String) o);
    }
}
