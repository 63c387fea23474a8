package com.stone.wechatcleaner.data.source;

import a.a.c_2;
import a.a.d_2;
import a.a.e_2;

import java.io.File;
import java.util.List;

public class JunkScanner {

    private JunkScanner() {

    }

    public static JunkScanner getInstance() {
        return ScannerHolder.instance;
    }

    /**
     * Depth-first walk. emitter.b() is checked once per call, so files directly in the current
     * directory keep going to emitter.a after it turns true.
     */
    private void scanDirectory(File currentDir, final d_2<FileInfo> emitter) {
        if (emitter.b()) {
            return;
        }
        // A path that names a file is emitted as is, even a .nomedia file. .nomedia is skipped
        // only inside directories.
        if (currentDir.isFile()) {
            emitter.a(new FileInfo(currentDir));
        } else {
            File[] files = currentDir.listFiles();
            // A null or empty listing emits nothing.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file, emitter);
                    } else if (!file.getName().equals(".nomedia")) {
                        emitter.a(new FileInfo(file));
                    }
                }
            }
        }
    }

    // paths like "dir/*.ext" match files in dir by their suffix
    private void scanWildcard(String path, final d_2<FileInfo> emitter) {
        File targetFile = new File(path);
        File parentDir = targetFile.getParentFile();
        String targetName = targetFile.getName();
        // Drops the leading character, e.g. "*.jpg" becomes ".jpg", which is then matched
        // case-insensitively against the end of the full path.
        String endsWith = targetName.substring(1);
        if (parentDir.exists() && parentDir.isDirectory()) {
            for (File file : parentDir.listFiles()) {
                if (file.getAbsolutePath().toLowerCase().endsWith(endsWith.toLowerCase())) {
                    if (emitter.b()) {
                        return;
                    }
                    emitter.a(new FileInfo(file));
                }
            }
        }
    }

    private void scanPaths(List<String> paths, final d_2<FileInfo> emitter) {
        for (final String path : paths) {
            if (path.contains("/*.")) {
                scanWildcard(path, emitter);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    scanDirectory(file, emitter);
                }
            }
        }
    }

    /**
     * Junk.getInstance() runs only when the lambda runs, so the first such run builds Junk and
     * reads every asset file on that thread.
     */
    public c_2<FileInfo> scanCachePaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().cachePaths, emitter);

            // Called after all paths, including when emitter.b() cut the scan short.
            emitter.f_();
        });
    }

    /**
     * The scan methods below follow the same shape, one per Junk category list.
     */
    public c_2<FileInfo> scanCacheMatchPaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().cacheMatchPaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanThumbPaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().thumbPaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanAvatarPaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().avatarPaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanVideoPaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().videoPaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanImagePaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().imagePaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanVoicePaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().voicePaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanEmojiPaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().emojiPaths, emitter);

            emitter.f_();
        });
    }

    public c_2<FileInfo> scanOtherPaths() {
        return c_2.a((e_2<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().otherPaths, emitter);

            emitter.f_();
        });
    }

    private static class ScannerHolder {
        private static final JunkScanner instance = new JunkScanner();
    }
}
