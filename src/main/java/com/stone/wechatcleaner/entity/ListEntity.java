/*
 * A CacheEntity for list display that adds section flags, media entries and header entries.
 */
package com.stone.wechatcleaner.entity;

import java.util.List;

public class ListEntity extends CacheEntity {
    public List<Integer> sectionFlag;
    public List<MediaEntity> mediaEntityList;
    public List<HeaderEntity> headerEntityList;
}
