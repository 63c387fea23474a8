package com.stone.wechatcleaner.data.source;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.List;

public class JunkScanner {

    private JunkScanner() {

    }

    public static JunkScanner getInstance() {
        return ScannerHolder.instance;
    }

    /**
     * Depth-first walk. emitter.isDisposed() is checked once per call, so files directly in the current
     * directory keep going to emitter.onNext after it turns true.
     */
    private void scanDirectory(File currentDir, final ObservableEmitter<FileInfo> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        // A listed path that is itself a file is emitted as it is, even if it is named .nomedia.
        if (currentDir.isFile()) {
            emitter.onNext(new FileInfo(currentDir));
        } else {
            File[] files = currentDir.listFiles();
            // listFiles returns null for an unreadable directory or an I/O error; such a directory
            // emits nothing, as an empty one does.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file, emitter);
                    } else if (!file.getName().equals(".nomedia")) {
                        emitter.onNext(new FileInfo(file));
                    }
                }
            }
        }
    }

    // paths like "dir/*.ext" match files in dir by their suffix
    private void scanWildcard(String path, final ObservableEmitter<FileInfo> emitter) {
        File targetFile = new File(path);
        File parentDir = targetFile.getParentFile();
        String targetName = targetFile.getName();
        String endsWith = targetName.substring(1);
        if (parentDir.exists() && parentDir.isDirectory()) {
            for (File file : parentDir.listFiles()) {
                if (file.getAbsolutePath().toLowerCase().endsWith(endsWith.toLowerCase())) {
                    // Here disposal is checked before each emitted file, unlike scanDirectory,
                    // which checks once per directory.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onNext(new FileInfo(file));
                }
            }
        }
    }

    private void scanPaths(List<String> paths, final ObservableEmitter<FileInfo> emitter) {
        for (final String path : paths) {
            if (path.contains("/*.")) {
                scanWildcard(path, emitter);
            } else {
                File file = new File(path);
                // Paths that do not exist are skipped without any signal.
                if (file.exists()) {
                    scanDirectory(file, emitter);
                }
            }
        }
    }

    public Observable<FileInfo> scanJunkPaths() {
        // In RxJava 2, an exception thrown inside this lambda, such as one from file access,
        // reaches the subscriber through onError in place of onComplete.
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().junkPaths, emitter);

            // Called after all paths, including when emitter.isDisposed() cut the scan short.
            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanCachePaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().cachePaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanChatImagePaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().chatImagePaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanChatAudioPaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().chatAudioPaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanChatVideoPaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().chatVideoPaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanSaveVideoPaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().saveVideoPaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanSaveImagePaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().saveImagePaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanSaveFilePaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().saveFilePaths, emitter);

            emitter.onComplete();
        });
    }

    public Observable<FileInfo> scanEmojiPaths() {
        return Observable.create((ObservableOnSubscribe<FileInfo>) emitter -> {

            scanPaths(Junk.getInstance().emojiPaths, emitter);

            emitter.onComplete();
        });
    }

    private static class ScannerHolder {
        private static final JunkScanner instance = new JunkScanner();
    }
}
