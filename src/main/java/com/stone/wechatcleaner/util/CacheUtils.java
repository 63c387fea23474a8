/*
 * A static field holds the list given to save until the next save; get returns null before any
 * save and the same list object, not a copy.
 */
package com.stone.wechatcleaner.util;

import com.stone.wechatcleaner.entity.CacheEntity;

import java.util.List;

/** Keeps the last scan result for the running process. */
public class CacheUtils {
    private static List<CacheEntity> cacheList;

    public static void save(List<CacheEntity> list) {
        cacheList = list;
    }

    public static List<CacheEntity> get() {
        return cacheList;
    }
}
