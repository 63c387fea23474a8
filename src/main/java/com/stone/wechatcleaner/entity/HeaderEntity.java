/*
 * The state of a section header: a title, a checked flag and an expanded flag, all set by the one
 * constructor.
 */
package com.stone.wechatcleaner.entity;

public class HeaderEntity {

    public HeaderEntity(String title, boolean isHeaderChecked, boolean isExpanded) {
        this.title = title;
        this.isHeaderChecked = isHeaderChecked;
        this.isExpanded = isExpanded;
    }

    public String title;
    public boolean isHeaderChecked;
    public boolean isExpanded;
}
