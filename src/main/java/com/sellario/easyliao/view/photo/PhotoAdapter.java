/*
 * Backs a picker grid with an optional camera cell at position 0 followed by the photos, shifting
 * positions by one to reach list indexes while the camera shows. Selection is kept as paths in
 * selectedPaths, and each bind reads that list to show a photo's mask and check icon. In single
 * mode, tapping a photo makes it the only selection and redraws the grid before the item listener
 * runs. In multi mode, the check icon toggles a path up to maxNum and then calls the photo click
 * callback. The RecyclerView captured on attach is the parent handed to the item listener.
 */
package com.sellario.easyliao.view.photo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sellario.easyliao.R;
import com.sellario.easyliao.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器的图片网格：相机条目（可选，位于第0位）+ 图片，单选或多选
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 takes the camera type only while showCamera is true; every other position is a
     * photo.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    /**
     * The constructor stores the list it is given, so bind and click read that list as it stands
     * at that moment.
     */
    private final List<Photo> photos;
    /** 已选图片路径，按选择顺序 */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * When true, position 0 is the camera cell and photo i sits at position i + 1.
     */
    private boolean showCamera;
    private int selectMode = PhotoPickerActivity.MODE_SINGLE;
    /**
     * The cap is checked only when a path is added in toggle; single mode always holds at most one
     * path.
     */
    private int maxNum = PhotoPickerActivity.DEFAULT_NUM;
    private PhotoClickCallBack photoClickCallBack;
    private OnItemClickListener onItemClickListener;
    /**
     * Stays null until the adapter is attached; until then onItemClick skips the item listener.
     */
    private RecyclerView recyclerView;

    public PhotoAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setIsShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setPhotoClickCallBack(PhotoClickCallBack photoClickCallBack) {
        this.photoClickCallBack = photoClickCallBack;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the adapter's own list, so it reflects later selections, and changes made to it show
     * on the next bind.
     */
    public ArrayList<String> getSelectedPhotosPath() {
        return selectedPaths;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // With 10 photos and the camera shown, the grid has 11 items.
        return photos.size() + (showCamera ? 1 : 0);
    }

    private Photo photoAt(int position) {
        // With the camera shown, position 3 reads photos[2]; the camera position must not be
        // passed here, since it would map to index -1.
        return photos.get(showCamera ? position - 1 : position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_CAMERA) {
            return new CameraHolder(inflater.inflate(R.layout.photopicker_item_camera, parent, false));
        }
        return new PhotoHolder(inflater.inflate(R.layout.photopicker_item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder gets the listener, the camera included, and it reads the position at click
        // time because items may have moved since this bind.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        // The camera cell has nothing more to bind.
        if (!(holder instanceof PhotoHolder)) {
            return;
        }
        PhotoHolder photoHolder = (PhotoHolder) holder;
        Photo photo = photoAt(position);
        Glide.with(context).load(photo.getPath())
                .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.icon_default_load_img).error(R.mipmap.img_load_fail))
                .into(photoHolder.image);
        // Selection is matched by path, so two entries with the same path show the same state.
        boolean selected = selectedPaths.contains(photo.getPath());
        photoHolder.mask.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selectMode == PhotoPickerActivity.MODE_MULTI) {
            photoHolder.check.setVisibility(View.VISIBLE);
            photoHolder.check.setSelected(selected);
            photoHolder.check.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
        } else {
            photoHolder.check.setVisibility(View.GONE);
        }
    }

    private void onItemClick(int position) {
        // NO_POSITION comes from a holder whose item was removed or is waiting for a layout pass.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // 单选：点中的图片先成为唯一选择，监听者随后读取
        if (selectMode == PhotoPickerActivity.MODE_SINGLE && getItemViewType(position) == TYPE_PHOTO) {
            // The earlier pick's cell is not tracked, so the whole grid is redrawn to clear its
            // mask.
            selectedPaths.clear();
            selectedPaths.add(photoAt(position).getPath());
            notifyDataSetChanged();
        }
        // Camera taps reach the listener too, at position 0.
        if (onItemClickListener != null && recyclerView != null) {
            onItemClickListener.onItemClick(recyclerView, position);
        }
    }

    /** 多选：勾选/取消，最多maxNum张 */
    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String path = photoAt(position).getPath();
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            // With maxNum 9 and 9 paths chosen, a new pick only shows the toast: nothing is added
            // and the callback is not called.
            if (selectedPaths.size() >= maxNum) {
                MyToast.Companion.showText(context.getString(R.string.msg_maxi_capacity));
                return;
            }
            selectedPaths.add(path);
        }
        // Only the tapped cell rebinds; the callback runs after both an add and a remove.
        notifyItemChanged(position);
        if (photoClickCallBack != null) {
            photoClickCallBack.onPhotoClick();
        }
    }

    static class CameraHolder extends RecyclerView.ViewHolder {
        CameraHolder(View itemView) {
            super(itemView);
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View mask;
        final ImageView check;

        PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_photo);
            mask = itemView.findViewById(R.id.v_photo_mask);
            check = itemView.findViewById(R.id.iv_photo_check);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, int position);
    }

    public interface PhotoClickCallBack {
        void onPhotoClick();
    }
}
