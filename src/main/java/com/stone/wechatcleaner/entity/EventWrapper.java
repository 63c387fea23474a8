package com.stone.wechatcleaner.entity;

public class EventWrapper {

    /**
     * Its runtime type depends on eventType: DOWNLOAD carries a VersionResultEntity.
     */
    public Object obj;
    public EventType eventType;

    public EventWrapper() {}

    public EventWrapper(Object obj, EventType msgType) {
        this.obj = obj;
        this.eventType = msgType;
    }
}
