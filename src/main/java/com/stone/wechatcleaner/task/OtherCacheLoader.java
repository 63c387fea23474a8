/*
 * Gathers all files of each account's image2 folder and groups them with CacheLoader.grid(2, 4,
 * ...), passing the listener to the scan.
 */
package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.entity.GridEntity;

/** The other pictures: every account's image2 folder (chat pictures), shown as a grid. */
public class OtherCacheLoader {

    public static GridEntity load(ProgressListener listener) {
        return CacheLoader.grid(2, 4, CacheLoader.accountFiles("image2", CacheLoader.ALL, listener));
    }
}
