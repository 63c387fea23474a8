/*
 * Hands every file of the root-level Download folder to CacheLoader.list(5, 7, ...) and passes the
 * progress listener on to the scan.
 */
package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.entity.ListEntity;

/** Received files: the chat app's Download folder. */
public class FileCacheLoader {

    public static ListEntity load(ProgressListener listener) {
        return CacheLoader.list(5, 7, CacheLoader.rootFiles("Download", CacheLoader.ALL, listener));
    }
}
