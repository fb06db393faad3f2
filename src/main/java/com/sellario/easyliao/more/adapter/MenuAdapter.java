/*
 * Shows an editable list of MenuEntity items in a RecyclerView, each row giving its external name,
 * product type, a delete icon and an icon loaded by URL or a default drawable. The adapter changes
 * the list it was given in place: onMove and onSwiped reorder or remove entries and then notify
 * the view, so the caller's list and the screen stay in step. One click listener on every row
 * finds the row's position through the RecyclerView captured in onAttachedToRecyclerView and
 * passes the item to an OnItemClickListener.
 */
package com.sellario.easyliao.more.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.home.model.MenuEntity;
import com.sellario.easyliao.utils.GlideUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.DataViewHolder> implements View.OnClickListener {
    private List<MenuEntity> list;
    private Context context;
    /**
     * Set while the adapter is attached and cleared on detach; onClick needs it to turn a clicked
     * row view into an adapter position.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public MenuAdapter(Context context, List<MenuEntity> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
        // The adapter itself handles every row's click, so rows carry no per-position listener and
        // stay correct after items move.
        inflate.setOnClickListener(this);
        return new DataViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).getExternalName());
        holder.inName.setText(list.get(position).getProductType());
        holder.delImg.setImageResource(R.mipmap.icon_menu_delete);
        if (list.get(position).getEditIcon() != null && !list.get(position).getEditIcon().isEmpty()) {
            // The context is cast to Activity here, so the adapter must be built with an Activity
            // context or binding throws ClassCastException. A null or empty icon URL gets the
            // default image instead, which also replaces any icon left on a recycled row.
            GlideUtil.INSTANCE.loadWrapImage((Activity) context, Objects.requireNonNull(list.get(position).getEditIcon()), holder.imgIcon, 5);
        } else {
            holder.imgIcon.setImageResource(R.mipmap.icon_default_s);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
            onItemClickListener.onItemClick(recyclerView, v, childAdapterPosition, list.get(childAdapterPosition));
        }
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView inName;
        ImageView delImg;
        ImageView imgIcon;

        public DataViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.name_tv);
            inName = itemView.findViewById(R.id.name_in);
            delImg = itemView.findViewById(R.id.delete_img);
            imgIcon = itemView.findViewById(R.id.icon_img);
        }
    }

    /**
     * 实现拖拽移动，长按拖拽默认update移动
     *
     * @param fromPosition
     * @param toPosition
     */
    public void onMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time so the items in between close the gap; moving from 1
        // to 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public void onSwiped(int position) {
        Log.i("drag", "onSwiped");
        // Removes the entry from the shared list itself, then notifies only that position so the
        // remaining rows animate into place.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, MenuEntity data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
