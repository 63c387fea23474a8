package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.entity.ListEntity;

/** Voice messages: the .amr files in every account's voice2 folder. */
public class VoiceCacheLoader {

    public static ListEntity load(ProgressListener listener) {
        return CacheLoader.list(3, 5, CacheLoader.accountFiles("voice2", f -> f.getName().endsWith(".amr"), listener));
    }
}
