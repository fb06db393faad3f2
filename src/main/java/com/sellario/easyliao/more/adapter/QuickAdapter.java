/*
 * A concrete BaseQuickAdapter bound to BaseAdapterHelper, which supplies the helper for each row
 * from either one fixed layout or a layout chosen per item.
 */
package com.sellario.easyliao.more.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {
    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public QuickAdapter(Context context, ArrayList<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        super(context, data, multiItemSupport);
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // When a MultiItemTypeSupport is set, it chooses the layout from the item at this
        // position; otherwise every row uses layoutResId.
        return mMultiItemSupport != null ?
                BaseAdapterHelper.get(context, convertView, parent,
                        mMultiItemSupport.getLayoutId(position, data.get(position)), position) :
                BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }
}
