package com.stone.wechatcleaner.data.source;

import java.util.Arrays;
import java.util.List;

/** Gives the scan its input (PLAN §4): folders added to Junk's package-level lists, by category = row typeId. */
public class DescScanInput {
    private static List<List<String>> lists() {
        Junk j = Junk.getInstance();
        return Arrays.asList(j.cachePaths, j.cacheMatchPaths, j.thumbPaths, j.avatarPaths, j.videoPaths,
                j.imagePaths, j.voicePaths, j.emojiPaths, j.otherPaths);
    }

    public static void add(int category, String dir) {
        List<String> list = lists().get(category);
        if (!list.contains(dir)) list.add(dir);
    }

    public static void clear() {
        for (List<String> list : lists()) list.clear();
    }
}
