/*
 * Enables drag-reordering in a RecyclerView through ItemTouchHelper and reports each move to a
 * listener. getMovementFlags picks the allowed drag and swipe directions from the layout manager.
 * onMove reads the adapter positions of the dragged and target holders and passes them to
 * onItemTouchListener.onMove. The other callbacks only log, and two of them also defer to the base
 * class. A listener must be set before a drag starts, because onMove calls it directly.
 */
package com.sellario.easyliao.view.tabview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

/**
 * RecyclerView 排序拖动、拖动触发事件的帮助类
 */
public class ItemTouchCallBack extends ItemTouchHelper.Callback {

    private static final String TAG = "drag";

    /**
     * Stays null until setOnItemTouchListener is called.
     */
    private OnItemTouchListener onItemTouchListener;

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    /**
     * 设置滑动类型标记
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.i(TAG, "getMovementFlags");
        // GridLayoutManager extends LinearLayoutManager, so grids also take this branch: drag in
        // all four directions with no swipe.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        // Any other layout manager drags only vertically and swipes right.
        return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, ItemTouchHelper.RIGHT);
    }

    /**
     * 当拖动的时候会不停的回调这个方法，滑动事件
     * viewAt是拖动的view
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewAt, RecyclerView.ViewHolder target) {
        Log.i(TAG, "onMove");
        int fromPosition = viewAt.getAdapterPosition();//得到拖动view的position
        int toPosition = target.getAdapterPosition();//得到目标view的position
        onItemTouchListener.onMove(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move was accepted, so dragging goes on to the
        // next target.
        return true;
    }

    /**
     * 滑动后调用
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Log.i(TAG, "onSwiped");
    }

    /**
     * 长按选中Item的时候开始调用这个方法
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        Log.i(TAG, "onSelectedChanged");
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 在每次拖动结束都会被回调
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.i(TAG, "clearView");
        super.clearView(recyclerView, viewHolder);
    }

    /**
     * onMove receives the dragged item's adapter position first and the target's position second.
     */
    public interface OnItemTouchListener {
        //数据交换时调用
        void onMove(int fromPosition, int toPosition);

        //滑动删除时调用
        void onSwiped(int position);
    }
}
