/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, not served):
 * the entity whose type picks its row layout.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
