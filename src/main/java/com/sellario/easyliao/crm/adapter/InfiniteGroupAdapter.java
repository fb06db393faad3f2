/*
 * Shows a list of people and departments in a RecyclerView, each row with a three-state check
 * icon, a name and, for departments, a selected count. The list is swapped through notifyData and
 * read on every bind. Clicks go to the GroupCall set through setOnClickListen, and rows do nothing
 * until one is set. Updates that carry payloads redraw only the check icon, through updateStatus.
 */
package com.sellario.easyliao.crm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.crm.model.PeopleBeanInfo;

import java.util.List;

public class InfiniteGroupAdapter extends RecyclerView.Adapter<InfiniteGroupAdapter.GroupViewHolder> {

    private Context mContext;
    private GroupCall call;
    /**
     * Held by reference; may be null, which the count and bind code treat as an empty list.
     */
    private List<PeopleBeanInfo> list;

    public InfiniteGroupAdapter(Context context, List<PeopleBeanInfo> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Replaces the whole list and redraws every row; an item change notified with a payload goes
     * through updateStatus instead.
     */
    public void notifyData(List<PeopleBeanInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_infinite_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Guards against a list that shrank or was cleared since this position was handed out;
        // such a row keeps its old content.
        if (list == null || position >= list.size()) {
            return;
        }
        final PeopleBeanInfo entity = list.get(position);

        if (entity == null) {
            return;
        }

        // checkState 1 shows the half icon, 2 the full icon, and 0 or any other value the normal
        // icon; updateStatus repeats this mapping, so change both together.
        switch (entity.getCheckState()) {
            case 1:
                holder.img.setImageResource(R.mipmap.icon_crm_consultant_half);
                break;
            case 2:
                holder.img.setImageResource(R.mipmap.icon_crm_consultant_all);
                break;
            case 0:
            default:
                holder.img.setImageResource(R.mipmap.icon_crm_consultant_normal);
                break;
        }

        String name;
        // isDept == 1 marks a department, whose name gets its member total appended through a
        // format string resource.
        if (entity.getIsDept() == 1) {
            name = entity.getName() + String.format(mContext.getResources().getString(R.string.str_how_person), entity.getTotal());
        } else {
            name = entity.getName();
        }
        holder.mTvName.setText(name);
        holder.mTvRight.setVisibility(entity.getIsDept() == 1 ? View.VISIBLE : View.GONE);
        // Same condition as isDept == 1, read back from the view just set.
        if (holder.mTvRight.getVisibility() == View.VISIBLE) {
            String str = String.format(mContext.getResources().getString(R.string.str_selected_how_person), entity.getSelectedCount());
            holder.mTvRight.setText(str);
        }

        // The icon reports a selection tap for any row, and isCancelAll is always false from here.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call != null) {
                    call.itemStateOnClick(position, entity, false);
                }
            }
        });

        // Tapping the rest of a row reports only department rows, so person rows react to icon
        // taps alone.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call != null) {
                    if (entity.getIsDept() == 1) {
                        call.itemOnClick(position, entity);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        // Empty payloads mean a full rebind; any payload refreshes only the check icon.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateStatus(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up the three views once per holder so later binds reuse them.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView mTvName;
        TextView mTvRight;

        GroupViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvRight = itemView.findViewById(R.id.tv_right);
        }
    }


    private void updateStatus(@NonNull GroupViewHolder holder, int position) {
        if (list == null || position >= list.size()) {
            return;
        }
        final PeopleBeanInfo entity = list.get(position);

        if (entity == null) {
            return;
        }

        switch (entity.getCheckState()) {
            case 1:
                holder.img.setImageResource(R.mipmap.icon_crm_consultant_half);
                break;
            case 2:
                holder.img.setImageResource(R.mipmap.icon_crm_consultant_all);
                break;
            case 0:
            default:
                holder.img.setImageResource(R.mipmap.icon_crm_consultant_normal);
                break;
        }
    }

    public void setOnClickListen(GroupCall call) {
        this.call = call;
    }

    /**
     * itemOnClick fires only for department rows; itemStateOnClick fires for icon taps on any row.
     */
    public interface GroupCall {
        void itemOnClick(int position, PeopleBeanInfo entity);

        void itemStateOnClick(int position, PeopleBeanInfo entity, boolean isCancelAll);
    }
}
