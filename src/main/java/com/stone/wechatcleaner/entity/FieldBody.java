/*
 * A data holder with a signature, a timestamp and nested app identity and version fields; data
 * starts as a fresh DataBean.
 */
package com.stone.wechatcleaner.entity;

public class FieldBody {

    public String signature;
    public long timestamp;

    public DataBean data = new DataBean();

    public static class DataBean {
        public String id;
        public String channel;
        public String appName;
        public String type;
        public String versionCode;
        public String versionName;
    }
}
