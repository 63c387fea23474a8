/*
 * An event bus payload that pairs an untyped object with its EventType; for DOWNLOAD the object is
 * cast to VersionResultEntity.
 */
package com.stone.wechatcleaner.entity;

public class EventWrapper {

    public Object obj;
    public EventType eventType;

    public EventWrapper() {}

    public EventWrapper(Object obj, EventType eventType) {
        this.obj = obj;
        this.eventType = eventType;
    }
}
