/*
 * Binds a session event row: for close and accept events it shows the formatted creation time and
 * the event's message. Other types leave both labels as the previous bind set them, and a null
 * type throws NullPointerException in the String switch.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.model.IMBean;

public class ChatBuildViewHolder extends IMBaseViewHolder<IMBean> {

    private static final String TAG = "ChatBuildViewHolder";
    TextView tvBuildTime;
    TextView tvBuildText;

    public ChatBuildViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_build, parent, false));
        findViewByIds(this.itemView);
    }

    private void findViewByIds(View view) {
        tvBuildTime = view.findViewById(R.id.tv_build_time);
        tvBuildText = view.findViewById(R.id.tv_build_text);
    }

    @Override
    public void setData(IMBean t) {
        switch (t.getType()) {
            case "EVENT_CLOSE":
            case "EVENT_ACCEPT": {
                // Uses the preformatted time string, not the raw createTime that the accept and
                // recall holders read.
                tvBuildTime.setText(t.getCreateTimeStr());
                tvBuildText.setText(t.getMessage());
                break;
            }
        }
    }

}
