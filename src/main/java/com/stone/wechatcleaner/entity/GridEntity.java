/*
 * A CacheEntity for grid display that adds header entries and media lists kept in ascending key
 * order.
 */
package com.stone.wechatcleaner.entity;

import java.util.List;
import java.util.TreeMap;

public class GridEntity extends CacheEntity {
    public List<HeaderEntity> headerEntityList;
    public TreeMap<Long, List<MediaEntity>> sortedTreeMap;
}
