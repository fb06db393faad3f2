/*
 * Lets an adapter pick a layout and view type for each item from its position and data.
 */
package com.sellario.easyliao.more.adapter;

/**
 * support multiply item type
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T msg);

    int getViewTypeCount();

    int getItemViewType(int position, T msg);
}
