/*
 * Binds a list of PhotoFolder to rows showing the name, photo count, selection mark and a cover
 * loaded with Glide from the first photo. Clicks report the attached RecyclerView and the row's
 * position at click time. The selection mark only reflects folder.isSelected(); the adapter never
 * changes it, so the caller updates the folders and notifies the adapter.
 */
package com.sellario.easyliao.view.photo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sellario.easyliao.R;

import java.util.List;

/**
 * 图片选择器的相册列表：封面、名称、张数、选中标记
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    private final Context context;
    /**
     * The caller's list itself is kept, so changes to it appear after a notify call; it must not
     * be null.
     */
    private final List<PhotoFolder> folders;
    private OnItemClickListener onItemClickListener;
    /**
     * Set when the adapter is attached; until then it is null and clicks are not reported.
     */
    private RecyclerView recyclerView;

    public FolderAdapter(Context context, List<PhotoFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.photopicker_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        PhotoFolder folder = folders.get(position);
        List<Photo> photos = folder.getPhotoList();
        // A folder with a null photo list counts as empty.
        int count = photos == null ? 0 : photos.size();
        holder.name.setText(folder.getName());
        holder.count.setText(context.getString(R.string.photo_count, count));
        // INVISIBLE keeps the mark's space, so selected and unselected rows line up.
        holder.selected.setVisibility(folder.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // A folder with photos has its cover loaded from the first photo, with a failure image if
        // loading fails; an empty folder gets the placeholder directly.
        if (count > 0) {
            Glide.with(context).load(photos.get(0).getPath())
                    .apply(new RequestOptions().centerCrop().error(R.mipmap.img_load_fail))
                    .into(holder.cover);
        } else {
            holder.cover.setImageResource(R.mipmap.icon_default_load_img);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, so a row that moved since binding
            // reports where it is now; NO_POSITION, during removal, is ignored.
            int at = holder.getAdapterPosition();
            if (onItemClickListener != null && recyclerView != null && at != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(recyclerView, at);
            }
        });
    }

    /**
     * Finds the row's views once, so rebinding does not search the layout again.
     */
    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;
        final ImageView selected;

        FolderHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_folder_cover);
            name = itemView.findViewById(R.id.tv_folder_name);
            count = itemView.findViewById(R.id.tv_folder_count);
            selected = itemView.findViewById(R.id.iv_folder_selected);
        }
    }

    public interface OnItemClickListener {
        /**
         * parent is the RecyclerView this adapter was attached to.
         */
        void onItemClick(ViewGroup parent, int position);
    }
}
