/*
 * Fills a session-event row with when a conversation started or ended and, for an ending, the
 * reason as a fixed Chinese label, chosen from the entry's type and close type.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.model.IMChatHistory;

/**
 * 建立会话显示内容
 */
public class HistoryChatBuildViewHolder extends IMBaseViewHolder<IMChatHistory> {

    private static final String TAG = "HistoryChatBuildViewHolder";
    TextView tvBuildTime;
    TextView tvBuildText;

    public HistoryChatBuildViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_build, parent, false));
        findViewByIds(itemView);
    }

    private void findViewByIds(View view) {
        tvBuildTime = view.findViewById(R.id.tv_build_time);
        tvBuildText = view.findViewById(R.id.tv_build_text);
    }

    @Override
    public void setData(IMChatHistory msg) {
        // A null type throws NullPointerException. Any type other than these two leaves both views
        // as a recycled row last set them.
        switch (msg.getType()) {
            case "EVENT_ACCEPT":
                // A start event shows the creation time, while the close cases below show the end
                // time.
                tvBuildTime.setText(msg.getCreatetime());
                tvBuildText.setText("成功创建对话");
                break;
            case "EVENT_CLOSE":
                // Close types "1" to "5" map to visitor, agent, transfer, system timeout and
                // takeover. Any other value sets nothing, so an earlier row's text stays.
                switch (msg.getClose_type()) {
                    case "1":
                        tvBuildTime.setText(msg.getEndtime());
                        tvBuildText.setText("访客结束对话");
                        break;
                    case "2":
                        tvBuildTime.setText(msg.getEndtime());
                        tvBuildText.setText("客服结束对话");
                        break;
                    case "3":
                        tvBuildTime.setText(msg.getEndtime());
                        tvBuildText.setText("对话转移结束对话");
                        break;
                    case "4":
                        tvBuildTime.setText(msg.getEndtime());
                        tvBuildText.setText("系统超时结束对话");
                        break;
                    case "5":
                        tvBuildTime.setText(msg.getEndtime());
                        tvBuildText.setText("对话抢接结束对话");
                        break;
                }


                break;
        }

    }
}
