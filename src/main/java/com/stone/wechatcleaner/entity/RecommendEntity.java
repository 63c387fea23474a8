/*
 * A response shape with a code, a message and a list of entries that each hold one key.
 */
package com.stone.wechatcleaner.entity;

import java.util.List;

public class RecommendEntity {

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String key;
    }
}
