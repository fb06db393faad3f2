package com.sellario.easyliao.view.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.view.contact.cn.CNPinyin;
import com.sellario.easyliao.view.contact.search.Contact;
import com.sellario.easyliao.view.contact.stickyheader.StickyHeaderAdapter;

import java.util.List;

/**
 * Card book rows (one card name each) over a list sorted by pinyin; rows sharing an initial share
 * one sticky letter header.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder>
        implements StickyHeaderAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, Contact contact);
    }

    private final List<CNPinyin<Contact>> cnPinyinList;
    private OnItemClickListener onItemClickListener;

    public ContactAdapter(List<CNPinyin<Contact>> cnPinyinList) {
        this.cnPinyinList = cnPinyinList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return cnPinyinList == null ? 0 : cnPinyinList.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final Contact contact = cnPinyinList.get(position).data;
        holder.tvName.setText(contact.getName());
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, contact);
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        return cnPinyinList.get(position).firstChar;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HeaderHolder) holder).tvHeader.setText(String.valueOf(cnPinyinList.get(position).firstChar));
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ContactHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView tvHeader;

        HeaderHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_contact_header);
        }
    }
}
