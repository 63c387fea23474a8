package com.stone.wechatcleaner.data.source;

import java.util.List;

/** Feeds the scan: a folder added to one of Junk's hidden path lists (selected or unselected group). */
public class CleanScanInput {
    public static void add(String dir, boolean selectedGroup) {
        List<String> list = selectedGroup ? Junk.getInstance().cachePaths : Junk.getInstance().otherPaths;
        if (!list.contains(dir)) list.add(dir);
    }

    public static void clear() {
        Junk.getInstance().cachePaths.clear();
        Junk.getInstance().otherPaths.clear();
    }
}
