package com.sellario.easyliao.more.adapter;

import android.content.Context;

import java.util.List;

/**
 * Tells subclasses whether a recycled helper is being bound to a different item than before.
 */
public abstract class EnhancedQuickAdapter<T> extends QuickAdapter<T> {

    public EnhancedQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public EnhancedQuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected final void convert(BaseAdapterHelper helper, T item) {
        // This is true on the first bind, when no object is associated yet, or when the item is
        // not equal to the previous one. Binding the same item twice gives false the second time.
        boolean changed = helper.associatedObject == null || !(helper.associatedObject.equals(item));
        helper.associatedObject = item;
        convert(helper, item, changed);
    }

    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper      A fully initialized helper.
     * @param item        The item that needs to be displayed.
     * @param itemChanged
     *            whether the item is not equal to the one previously bound to the helper
     */
    protected abstract void convert(BaseAdapterHelper helper, T item, boolean itemChanged);
}
