/*
 * Feeds a chat conversation to a RecyclerView and picks a holder class for each message from its
 * visitor info, event type or sender type. getItemViewType maps each IMBean to an int,
 * onCreateViewHolder turns that int into one of the chat holders, and onBindViewHolder passes the
 * bean to the holder's setData. The click listener and the shared Handler are given to holders
 * when they are created. add accepts only sent-message record types, while addAll appends
 * anything.
 */
package com.sellario.easyliao.msg.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellario.easyliao.msg.adapter.holder.ChatAcceptViewHolder;
import com.sellario.easyliao.msg.adapter.holder.ChatBuildViewHolder;
import com.sellario.easyliao.msg.adapter.holder.ChatHeadViewHolder;
import com.sellario.easyliao.msg.adapter.holder.ChatRecallHolder;
import com.sellario.easyliao.msg.adapter.holder.ChatSendViewHolder;
import com.sellario.easyliao.msg.adapter.holder.ChatlNullHolder;
import com.sellario.easyliao.msg.adapter.holder.IMBaseViewHolder;
import com.sellario.easyliao.msg.model.IMBean;
import com.sellario.easyliao.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * @des IM chat adapter
 */
public class IMChatAdapter extends RecyclerView.Adapter<IMBaseViewHolder> {

    private List<IMBean> imList;

    /**
     * Created on the thread that builds the adapter and given to every send and accept holder, so
     * work those holders post runs on that thread's looper.
     */
    public Handler handler = new Handler();

    private onItemClickListener onItemClickListener;

    /**
     * Holders receive the listener when they are created, so set it before the list lays out;
     * holders made earlier keep the old value.
     */
    public void addItemClickListener(IMChatAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public IMChatAdapter(List<IMBean> data) {
        this.imList = data;
    }

    @NonNull
    @Override
    public IMBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type not matched below gets ChatlNullHolder.
        IMBaseViewHolder holder = new ChatlNullHolder(parent);
        switch (viewType) {
            case Constant.CHAT_ITEM_TYPE_RIGHT:
                holder = new ChatSendViewHolder(parent, onItemClickListener, handler);
                break;
            case Constant.CHAT_ITEM_TYPE_LEFT:
                holder = new ChatAcceptViewHolder(parent, onItemClickListener, handler);
                break;
            case Constant.CHAT_ITEM_TYPE_HEAD:
                holder = new ChatHeadViewHolder(parent);
                break;
            case Constant.CHAT_ITEM_TYPE_BUILD:
                holder = new ChatBuildViewHolder(parent);
                break;
            case Constant.CHAT_ITEM_TYPE_RECALL:
                holder = new ChatRecallHolder(parent, onItemClickListener);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(IMBaseViewHolder holder, int position) {
        // Resets the height to wrap content on every bind, so a recycled row does not keep a
        // height set earlier, and stores the position as the row view's tag.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setTag(position);
        try {
            // A failure in one holder's setData is printed and swallowed, so the list does not
            // crash but that row stays partly bound.
            holder.setData(imList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        IMBean.VisitorChatInfoBean headVisitorInfo = imList.get(position).getVisitorChatInfo();
        // Visitor info takes priority over the message type: any bean that carries it is drawn as
        // the header.
        if (headVisitorInfo != null) {
            return Constant.CHAT_ITEM_TYPE_HEAD;
        }
        switch (imList.get(position).getType()) {
            case "RECORD_SYSTEM_WELCOME":
                return 6;
            case "EVENT_ACCEPT":
                return Constant.CHAT_ITEM_TYPE_BUILD;
            case "EVENT_CLOSE":
                return Constant.CHAT_ITEM_TYPE_BUILD;
            case "EVENT_OPINION":
                return 6;
            case "EVENT_RECORD_REVOKE":
                return Constant.CHAT_ITEM_TYPE_RECALL;
            case "EVENT_RECORD_REVOKE_FILE":
                return Constant.CHAT_ITEM_TYPE_RECALL;
            case "RECORD_SYSTEM":
                return 6;
            default:
                // Every other type uses senderType parsed as an int, so it must be numeric or
                // parseInt throws NumberFormatException; for example "1" gives view type 1.
                return Integer.parseInt(imList.get(position).getSenderType());
        }
    }

    @Override
    public int getItemCount() {
        if (imList == null) {
            return 0;
        }
        return imList.size();
    }

    public void addAll(List<IMBean> data) {
        if (this.imList == null) {
            // With no list yet, the caller's list is adopted as it is, so later adds also change
            // that list.
            this.imList = data;
        } else {
            this.imList.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    public void add(IMBean data) {
        if (imList == null) {
            imList = new ArrayList<>();
        }
        // Only the six record types below are appended, at the end and with an insert
        // notification; every other type is dropped without notice.
        switch (data.getType()) {
            //发送类型
            case "RECORD_RICH_TEXT":
            case "RECORD_SCREENSHOTS":
            case "RECORD_WX_IMAGE":
            case "RECORD_FILES":
            case "RECORD_FILE":
            case "RECORD_RECORD":
                imList.add(data);
                notifyItemInserted(imList.size() - 1);
                break;
            default:
                break;
        }
    }

    /**
     * @des itemClick
     */
    public interface onItemClickListener {
        void onHeaderClick(int position);

        void onClickText(View v, int position);

        void onLongClickText(View v, int position);

        void onImageClick(View v, int position);

        void onLongClickImage(View v, int position);

        void onLongClickLink(View v, int position);
    }
}
