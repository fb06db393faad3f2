/*
 * Base RecyclerView holder keeping the row view; setData does nothing here, so subclasses override
 * it to bind one T.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IMBaseViewHolder<T> extends RecyclerView.ViewHolder{
    public IMBaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(T data) throws Exception{

    }
}
