/*
 * Binds the header row of a chat with the visitor's search keyword, the chat URL and the group
 * name, all read from the message's visitor chat info, which must be non-null.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.model.IMBean;

public class ChatHeadViewHolder extends IMBaseViewHolder<IMBean> {
    private static final String TAG = "ChatHeadViewHolder";
    LinearLayout headLayout;
    TextView tvOpenUrl;
    TextView tvSearchWord;
    TextView tvGroup;
    private Context mContext;

    public ChatHeadViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_head, parent, false));
        findViewByIds(this.itemView);
        this.mContext = parent.getContext();
    }

    private void findViewByIds(View view) {
        headLayout = view.findViewById(R.id.header_layout);
        tvOpenUrl = view.findViewById(R.id.tv_open_url);
        tvSearchWord = view.findViewById(R.id.tv_search_word);
        tvGroup = view.findViewById(R.id.tv_group);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setData(IMBean t) {
        // Appending an empty string prints a null keyword or URL as the text null instead of
        // failing.
        tvSearchWord.setText(t.getVisitorChatInfo().getKeyword() + "");
        tvOpenUrl.setText(t.getVisitorChatInfo().getChatUrl() + "");
        // A null group name would also show as null this way, so the check below replaces it with
        // a dash.
        tvGroup.setText(t.getVisitorChatInfo().getGroupName() + "");
        if (t.getVisitorChatInfo().getGroupName() == null) {
            tvGroup.setText("-");
        }
    }
}
