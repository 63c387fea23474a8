/*
 * Feeds the scan its folders: add files a path under one of Junk's nine lists by group index, and
 * clear empties all nine between tests.
 */
package com.stone.wechatcleaner.data.source;

import java.util.List;

/** Gives the scan its input: folders added to Junk's hidden lists, by the row (group) that scans them. */
public final class ScanInput {
    private static List<String>[] lists() {
        Junk j = Junk.getInstance(); // in HomePresenterImpl.start's order: group 0 scans emojiPaths ... group 8 junkPaths
        return new List[]{j.emojiPaths, j.saveFilePaths, j.saveImagePaths, j.saveVideoPaths, j.chatVideoPaths,
                j.chatAudioPaths, j.chatImagePaths, j.cachePaths, j.junkPaths};
    }

    public static void add(int group, String path) {
        // A path already in that group is skipped, so adding one folder twice never makes the scan
        // see it twice.
        if (!lists()[group].contains(path)) lists()[group].add(path);
    }

    public static void clear() {
        for (List<String> list : lists()) list.clear();
    }
}
