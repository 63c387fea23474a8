/*
 * Gathers all files of each account's image folder and wraps them with CacheLoader.wholeCache(1,
 * ...), passing the listener to the scan.
 */
package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.entity.CacheEntity;

/** The image cache: every account's image folder, deleted as a whole. */
public class ImageCacheLoader {

    public static CacheEntity load(ProgressListener listener) {
        return CacheLoader.wholeCache(1, CacheLoader.accountFiles("image", CacheLoader.ALL, listener));
    }
}
