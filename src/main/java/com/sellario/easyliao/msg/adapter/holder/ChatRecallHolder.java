/*
 * Binds a recalled-message notice and decides whether to show the re-edit action. Revoked files
 * never offer it. Revoked text offers it only while the recall is at most two minutes old, checked
 * against the clock at bind time, so the action stays until the row is rebound. Tapping it reports
 * the row position from the item view's tag to the shared listener.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.adapter.IMChatAdapter;
import com.sellario.easyliao.msg.model.IMBean;
import com.sellario.easyliao.utils.TimeUtil;

public class ChatRecallHolder extends IMBaseViewHolder<IMBean> {

    private static final String TAG = "ChatRecallHolder";
    TextView tvRecall;
    TextView tvRecallEdit;
    private Context mContext;
    private IMChatAdapter.onItemClickListener onItemClickListener;

    public ChatRecallHolder(ViewGroup parent, IMChatAdapter.onItemClickListener onItemClickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_recall, parent, false));

        findViewByIds(this.itemView);
        // Registered before the listener field is set; the lambda reads the field when a tap
        // happens, so this order works.
        setItemClick();
        this.mContext = parent.getContext();
        this.onItemClickListener = onItemClickListener;

    }

    private void findViewByIds(View view) {
        tvRecall = view.findViewById(R.id.tv_recall_content);
        tvRecallEdit = view.findViewById(R.id.tv_recall_edit);
    }

    @Override
    public void setData(IMBean t) {
        switch (t.getType()) {
            case "EVENT_RECORD_REVOKE_FILE": {
                tvRecallEdit.setVisibility(View.GONE);
                break;
            }
            // Example: a createTime parsed to 90 000 ms before now gives 90 000, not above 120
            // 000, so the action shows; exactly 120 000 still shows because the test is strict.
            case "EVENT_RECORD_REVOKE": {
                // re-editing is only offered within two minutes of the recall
                if ((System.currentTimeMillis() - TimeUtil.INSTANCE.parseStringMillis(t.getCreateTime())) > 120000) {
                    tvRecallEdit.setVisibility(View.GONE);
                } else {
                    // Set explicitly because a reused row may have hidden it during an earlier
                    // bind.
                    tvRecallEdit.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    public void setItemClick() {
        tvRecallEdit.setOnClickListener(view -> {
            // Goes through the same onClickText callback that text taps use in
            // ChatAcceptViewHolder, passing the edit view itself.
            onItemClickListener.onClickText(tvRecallEdit, (Integer) this.itemView.getTag());
        });
    }


}
