/*
 * The kinds of event carried by EventWrapper; CleanerService handles only DOWNLOAD.
 */
package com.stone.wechatcleaner.entity;

public enum EventType {
    GRID_ITEM_CHECKBOX,
    SECOND_HEADER_CHECKBOX,
    HEADER_CHECKBOX_CHECK_STATUS,
    LIST_ITEM_CHECKBOX,
    HOME_ITEM_CHECKBOX_CLICK_DOWN,
    RE_CALCULATE_SIZE_HOME_BUTTON,
    OPEN_NEW_ACTIVITY,
    DOWNLOAD
}
