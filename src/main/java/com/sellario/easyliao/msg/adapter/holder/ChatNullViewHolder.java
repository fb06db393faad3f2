/*
 * A placeholder row: it inflates the item_null layout and binds nothing, so setData ignores its
 * IMChatHistory argument and the row looks the same for every item.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.model.IMChatHistory;

public class ChatNullViewHolder extends IMBaseViewHolder<IMChatHistory> {

    private Context mContext;

    public ChatNullViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_null, parent, false));
        findViewByIds(this.itemView);
        this.mContext = parent.getContext();
    }

    private void findViewByIds(View view) {
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setData(IMChatHistory t) {
    }

}
