/*
 * A plain holder of three strings: value, suffix and result.
 */
package com.stone.wechatcleaner.entity;

public class FormatterInfo {

    public String value;
    public String suffix;
    public String result;
}
