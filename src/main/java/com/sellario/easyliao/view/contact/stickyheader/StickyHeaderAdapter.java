package com.sellario.easyliao.view.contact.stickyheader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter side of StickyHeaderDecoration: rows with the same header id share one header, drawn
 * above the first of them and pinned to the top while the group scrolls.
 */
public interface StickyHeaderAdapter {

    /** Header id of the row; rows of one group return the same id. */
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
