/*
 * A Consumer that casts each received value to String and appends it to the list passed to create;
 * ExportDetailFragment uses it to collect gallery paths.
 */
package com.stone.wechatcleaner.module.export;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

final class PathCollector implements Consumer {
    private final ArrayList paths;

    private PathCollector(ArrayList paths) {
        this.paths = paths;
    }

    static Consumer create(ArrayList paths) {
        return new PathCollector(paths);
    }

    @Override
    public void accept(Object o) {
        paths.add((String) o);
    }
}
