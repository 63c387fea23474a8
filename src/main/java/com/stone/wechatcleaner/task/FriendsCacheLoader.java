/*
 * Gathers all files of each account's sns folder and wraps them with CacheLoader.wholeCache(0,
 * ...), passing the listener to the scan.
 */
package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.entity.CacheEntity;

/** The Moments (friends) cache: every account's sns folder, deleted as a whole. */
public class FriendsCacheLoader {

    public static CacheEntity load(ProgressListener listener) {
        return CacheLoader.wholeCache(0, CacheLoader.accountFiles("sns", CacheLoader.ALL, listener));
    }
}
