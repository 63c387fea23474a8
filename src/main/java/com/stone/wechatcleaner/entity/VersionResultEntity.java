/*
 * A version-check response whose data starts non-null; CleanerService reads its versionName, md5
 * and downloadUrl to fetch and name the update apk.
 */
package com.stone.wechatcleaner.entity;

public class VersionResultEntity {

    public int code;
    public String msg;
    public Data data = new Data();

    public class Data {
        public int version;
        public String versionName;
        public long upTime;
        public long size;
        public String text;
        public String md5;
        public String downloadUrl;
    }
}
