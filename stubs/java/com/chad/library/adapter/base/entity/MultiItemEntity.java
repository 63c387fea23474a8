package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by a registry): a row that names its view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
