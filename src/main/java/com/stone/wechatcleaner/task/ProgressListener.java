/*
 * Callback through which the cache loaders report scan progress in bytes.
 */
package com.stone.wechatcleaner.task;

public interface ProgressListener {
    /** Bytes found since the last call; called from the loaders' background threads. */
    void onProgress(long bytesFound);
}
