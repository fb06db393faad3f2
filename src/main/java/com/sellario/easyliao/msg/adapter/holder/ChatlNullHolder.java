package com.sellario.easyliao.msg.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.model.IMBean;

/**
 * Empty row of the chat for records that are not shown (welcome, opinion and system records); the
 * chat-record twin of ChatNullViewHolder.
 */
public class ChatlNullHolder extends IMBaseViewHolder<IMBean> {

    public ChatlNullHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_null, parent, false));
    }

    @Override
    public void setData(IMBean data) {
    }
}
