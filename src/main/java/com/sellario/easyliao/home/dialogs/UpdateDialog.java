/*
 * Shows an app-update dialog that lists the release notes and, on confirmation, swaps its buttons
 * for a progress bar and runs the caller's update task. The constructor stores its arguments and
 * then builds the view, so the version text, cancel button and back-key behaviour all depend on
 * the values set first. The notes string is split into rows read lazily by the inner RecyclerView
 * adapter. The caller reaches the progress widgets through the getters to report download
 * progress.
 */
package com.sellario.easyliao.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.utils.JudgeUtil;

/**
 * Description:
 * 版本更新对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView tvCancel;
    private TextView tvUpdate;
    private RecyclerView recyclerView;
    /**
     * Null when the description fails the validity check, in which case the adapter shows zero
     * rows.
     */
    private String[] desList;

    /**
     * May be null; then tapping update does nothing and the buttons stay as they are.
     */
    private Runnable updateTask;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private String verCode;

    /**
     * Decides whether the cancel button is shown and whether the back key can close the dialog.
     */
    private boolean cancelable;
    private Activity act;

    /**
     * 构造函数
     *
     * @param act         页面
     * @param cancelable  是否可取消
     * @param verCode     版本号
     * @param description 更新描述  分号分隔
     * @param updateTask  升级任务
     */
    public UpdateDialog(Activity act, boolean cancelable, String verCode, String description, final Runnable updateTask) {
        super(act, R.style.MyAlertDialog);
        this.act = act;
        this.cancelable = cancelable;
        this.verCode = verCode;
        this.updateTask = updateTask;
        // Must come after the fields are assigned, because it reads cancelable, verCode and act.
        initView(description);
    }

    private void initView(String description) {
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);

        if (!cancelable) {
            // Returns true, consuming the event, for back-key events with repeat count 0, so
            // pressing back does not dismiss a non-cancelable dialog.
            setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
        }

        // 分割后的描述信息
        if (JudgeUtil.INSTANCE.valid(description)) {
            // Splits on the full-width semicolon "；", not the ASCII ";"; for example "Fix A；Fix B"
            // gives two rows, " Fix B" being trimmed when bound.
            desList = description.split("；");
        }

        TextView tvVersions = findViewById(R.id.tv_versions);
        // The version string is inserted into the format string taken from resources.
        tvVersions.setText(String.format(act.getString(R.string.str_update_versions), verCode));
        tvUpdate = findViewById(R.id.tv_update);
        tvCancel = findViewById(R.id.tv_cancel);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        recyclerView.setAdapter(new MyAdapter());
        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);


        tvUpdate.setOnClickListener(this);
        // A non-cancelable dialog hides the cancel button entirely and never registers a click
        // listener on it.
        tvCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        if (cancelable) {
            tvCancel.setOnClickListener(this);
        }

        Window window = this.getWindow();
        //设置窗口高度为包裹内容
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // Applies the popup animation style to the dialog's show and dismiss transitions.
        lp.windowAnimations = R.style.select_popup_bottom;
        //将属性设置给窗体
        window.setAttributes(lp);
    }

    /**
     * Hidden until update is tapped; the caller can use it to show download progress.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTvProgress() {
        return tvProgress;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Checked again here even though the listener is only attached when cancelable.
                if (cancelable) {
                    dismiss();    // 可以取消就取消
                }
                break;

            case R.id.tv_update:
                if (updateTask != null) {
                    // INVISIBLE rather than GONE keeps the update button's space so the layout
                    // does not shift while progress is shown.
                    tvUpdate.setVisibility(View.INVISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    tvProgress.setVisibility(View.VISIBLE);
                    // Runs synchronously on the thread that delivered the click; the dialog stays
                    // open afterwards.
                    updateTask.run();
                }
                break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.CommonViewHolder> {

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(act).inflate(R.layout.item_update_des, parent, false);
            return new CommonViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {

            // Also guards against a position beyond the array, returning without setting text.
            if (desList != null && position < desList.length) {
                holder.tvContent.setText(desList[position].trim());
            }
        }

        @Override
        public int getItemCount() {
            return desList != null ? desList.length : 0;
        }

        class CommonViewHolder extends RecyclerView.ViewHolder {
            TextView tvContent;

            public CommonViewHolder(@NonNull View itemView) {
                super(itemView);
                tvContent = itemView.findViewById(R.id.tv_content);
            }
        }

    }
}
