/*
 * Builds and controls the long-press popup for one chat message, offering copy, recall and reply
 * actions inside an up-arrow or down-arrow bubble chosen by the caller. The constructor wires the
 * three actions once. Recall appears only for messages whose sender type is not "1" and that are
 * at most two minutes old, and the click checks the age again. A click then opens either a
 * confirmation sheet or a time-out notice, and confirming posts a revoke event through the message
 * API. On a zero response code the shared IMBean is changed in place and the adapter is refreshed,
 * so the chat list shows the recalled state. Showing on an anchor also plays a circular reveal on
 * Lollipop and later.
 */
package com.sellario.easyliao.view.im;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.JsonObject;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.sellario.easyliao.R;
import com.sellario.easyliao.http.apis.MsgApi;
import com.sellario.easyliao.http.net.ApiHelper;
import com.sellario.easyliao.http.net.BaseEntity;
import com.sellario.easyliao.http.net.HttpError;
import com.sellario.easyliao.http.net.NetCallback;
import com.sellario.easyliao.http.net.NetHelper;
import com.sellario.easyliao.msg.adapter.IMChatAdapter;
import com.sellario.easyliao.msg.model.IMBean;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.utils.TimeUtil;
import com.sellario.easyliao.view.MyToast;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatContextMenu extends RelativePopupWindow {

    private static final String TAG = "ChatContextMenu";
    private Context mContext;
    private IMBean mMessageInfo;
    /**
     * Must be set through addReplyClickListener before the reply item is tapped, because both
     * reply handlers call it without a null check.
     */
    private onReplayClickListener onReplayClickListener;
    /**
     * recallPop is assigned in recallContent and read again in recallConfirm's response handler,
     * so a revoke request is only sent after it exists.
     */
    private CustomPopWindow recallPop, recallPopTimeOut;
    IMChatAdapter adapter;
    boolean isImg;//是否是图片或视频文件
    boolean upOrDown;//菜单方位上或下 true => 上，false => 下；

    public interface onReplayClickListener {

        void onReplayClick(IMBean messageInfo, boolean isImg);

    }

    /**
     * The reply handlers built in the constructor pass the constructor's own isImg argument, so
     * updating the field here changes what recallConfirm sees but not what those handlers report.
     */
    public void addReplyClickListener(onReplayClickListener listener, boolean isImg) {
        this.onReplayClickListener = listener;
        this.isImg = isImg;
    }

    /**
     * The message, adapter and image flag are kept because the recall flow changes the message and
     * refreshes the adapter long after construction.
     */
    public ChatContextMenu(Context context, IMBean messageInfo, IMChatAdapter adapter, boolean isImg, boolean upOrDown) {

        mMessageInfo = messageInfo;
        mContext = context;
        this.adapter = adapter;
        this.isImg = isImg;
        this.upOrDown = upOrDown;

        View contentView = LayoutInflater.from(context).inflate(R.layout.item_im_long_pop, null);//传入描述上下文信息的Context、布局；
        setContentView(contentView);//设置布局;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//设置宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//设置高;
        setFocusable(true);//设置获取焦点;
        setOutsideTouchable(true);//设置点外面PopupWindow可以自动消失；
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//布局背景色设置为完全透明;
        // With the window animation cleared, the circular reveal started in showOnAnchor is the
        // only show effect on these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAnimationStyle(0);//设置隐藏动画为空；
        }

        BubbleLinearLayout bubbleUp = contentView.findViewById(R.id.chat_item_menu_bubble);//箭头向上的气泡菜单布局；
        BubbleLinearLayout bubbleDown = contentView.findViewById(R.id.chat_item_menu_bubble_down);//箭头向下的气泡菜单布局；
        // Both bubbles are in one layout, so only the chosen one is made visible and only its own
        // copy, recall and reply views get listeners.
        if (upOrDown) {
            bubbleUp.setVisibility(View.VISIBLE);
            bubbleDown.setVisibility(View.GONE);
            TextView copyText = contentView.findViewById(R.id.tv_copy);//箭头向上的菜单布局下的复制文字
            TextView recallText = contentView.findViewById(R.id.tv_recall);//箭头向上的菜单布局下的撤回文字
            TextView replyText = contentView.findViewById(R.id.tv_reply);//箭头向上的菜单布局下的回复文字
            // The window is 2 * 60 * 1000 = 120000 ms, so a message created 90 s ago (90000 ms)
            // shows Recall and one created 150 s ago does not.
            if (!mMessageInfo.getSenderType().equals("1")
                    && System.currentTimeMillis() - TimeUtil.INSTANCE.parseStringMillis(mMessageInfo.getCreateTime()) <= 2 * 60 * 1000) {
                recallText.setVisibility(View.VISIBLE);
            } else {
                recallText.setVisibility(View.GONE);
            }
            if (isImg) {
                copyText.setVisibility(View.GONE);//图片或视频文件的长按菜单中去掉复制的文字；
            } else {
                copyText.setVisibility(View.VISIBLE);
            }

            copyText.setOnClickListener(v -> copyToClipboard());
            // The keyboard is hidden first so the confirmation or time-out popup is not covered by
            // it.
            recallText.setOnClickListener(view -> {
                InputMethodManager inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(recallText.getWindowToken(), 0);
                // The age is checked again at tap time because the menu can stay open past the
                // two-minute limit; a late tap opens the time-out notice instead of the
                // confirmation.
                if (System.currentTimeMillis() - TimeUtil.INSTANCE.parseStringMillis(mMessageInfo.getCreateTime()) > 2 * 60 * 1000) {
                    recallTimeOut();
                } else {
                    recallContent();
                }

            });
            replyText.setOnClickListener(v -> onReplayClickListener.onReplayClick(mMessageInfo, isImg));

        } else {
            bubbleUp.setVisibility(View.GONE);
            bubbleDown.setVisibility(View.VISIBLE);
            TextView copyText = contentView.findViewById(R.id.tv_copy_down);//箭头向下的菜单布局下的复制文字
            TextView recallText = contentView.findViewById(R.id.tv_recall_down);//箭头向下的菜单布局下的撤回文字
            TextView replyText = contentView.findViewById(R.id.tv_reply_down);//箭头向下的菜单布局下的回复文字

            if (!mMessageInfo.getSenderType().equals("1")
                    && System.currentTimeMillis() - TimeUtil.INSTANCE.parseStringMillis(mMessageInfo.getCreateTime()) <= 2 * 60 * 1000) {
                recallText.setVisibility(View.VISIBLE);
            } else {
                recallText.setVisibility(View.GONE);
            }
            if (isImg) {
                copyText.setVisibility(View.GONE);//图片或视频文件的的长按菜单中去掉复制的文字；
            } else {
                copyText.setVisibility(View.VISIBLE);
            }

            copyText.setOnClickListener(v -> copyToClipboard());
            recallText.setOnClickListener(view -> {
                InputMethodManager inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(recallText.getWindowToken(), 0);
                if (System.currentTimeMillis() - TimeUtil.INSTANCE.parseStringMillis(mMessageInfo.getCreateTime()) > 2 * 60 * 1000) {
                    recallTimeOut();
                } else {
                    recallContent();
                }
            });
            replyText.setOnClickListener(v -> onReplayClickListener.onReplayClick(mMessageInfo, isImg));

        }
    }

    /**
     * Opens a full-width confirmation sheet at the bottom of the screen and closes this menu.
     * Confirm builds the revoke request and cancel only closes the sheet.
     */
    private void recallContent() {
        View recallView = LayoutInflater.from(mContext).inflate(R.layout.item_im_recall_pop, null);//传入描述上下文信息的Context、布局；
        TextView confirmText = recallView.findViewById(R.id.tv_im_confirm);
        TextView cancelText = recallView.findViewById(R.id.tv_im_cancel);

        recallPop = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(recallView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)//是否获取焦点
                .setOutsideTouchable(true)
                .create()
                .showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
        // The sheet is shown before this menu is dismissed, while getContentView() is still
        // attached and can supply a window for showAtLocation.
        this.dismiss();

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recallPop.dissmiss();
                // The request carries the chat id, the message's recorder id as "message", the
                // fixed revoke event type, and the message's from id as visitorStaticId.
                JsonObject params = new JsonObject();
                params.addProperty("chatId", mMessageInfo.getChatId());
                params.addProperty("message", mMessageInfo.getRecorderId());
                params.addProperty("type", "EVENT_RECORD_REVOKE");
                params.addProperty("visitorStaticId", mMessageInfo.getFromId());
                recallConfirm(params);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallPop.dissmiss();
            }
        });
    }

    /**
     * Shows a full-screen notice that cannot be closed by an outside touch; only tapping its text
     * view dismisses it.
     */
    private void recallTimeOut() {
        View timeOutView = LayoutInflater.from(mContext).inflate(R.layout.item_im_recall_time_out_pop, null);//传入描述上下文信息的Context、布局；
        TextView textView = timeOutView.findViewById(R.id.tv_im_time_out);
        recallPopTimeOut = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(timeOutView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setFocusable(true)//是否获取焦点
                .setOutsideTouchable(false)
                .create()
                .showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
        this.dismiss();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallPopTimeOut.dissmiss();
            }
        });
    }

    /**
     * Sends the revoke event through MsgApi.sendMessage for the company id stored in SpUtil;
     * Objects.requireNonNull throws if either the API or that id is null. Only onNext acts on the
     * result.
     */
    private void recallConfirm(JsonObject params) {
        NetHelper.startNet(Objects.requireNonNull(ApiHelper.INSTANCE.getApi(MsgApi.class)).sendMessage(Objects.requireNonNull(SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID())), params), new NetCallback<Objects>() {
            @Override
            public void onSuccess(@Nullable Objects o) {

            }

            @Override
            public void onFailure(@NotNull HttpError httpError) {

            }

            @Override
            public void onNext(@NotNull BaseEntity<Objects> baseEntity) {
                // Only code 0 counts as success; any other code leaves the message and list
                // unchanged.
                if (baseEntity.getCode() == 0) {
                    recallPop.dissmiss();
                    // The message object shared with the adapter is changed in place, and
                    // createTime is reset to the recall moment.
                    mMessageInfo.setType("EVENT_RECORD_REVOKE");
                    mMessageInfo.setCreateTime(TimeUtil.INSTANCE.formatTimeWithDot(System.currentTimeMillis()));
                    adapter.notifyDataSetChanged();
                    // For image or video messages the type is then replaced with the file variant,
                    // so those rows take the file-recall form after the second refresh.
                    if (isImg) {
                        mMessageInfo.setType("EVENT_RECORD_REVOKE_FILE");
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        }, TAG);
    }

    /**
     * Copies the message text as plain text under a fixed clip label, closes the menu, then shows
     * a confirmation toast.
     */
    private void copyToClipboard() {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Moa", mMessageInfo.getMessage());
        cmb.setPrimaryClip(clip);
        dismiss();
        MyToast.Companion.showText("复制成功");
    }

    /**
     * Calls the library placement first so the window is already shown before the reveal is
     * scheduled.
     */
    @Override
    public void showOnAnchor(@NonNull View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        super.showOnAnchor(anchor, vertPos, horizPos, x, y, fitInScreen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularReveal(anchor);
        }
    }

    // 圆形显示效果
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularReveal(@NonNull final View anchor) {
        // The work is posted so that it runs after the shown window has laid out its content and
        // screen positions can be read.
        final View contentView = getContentView();

        contentView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                contentView.getLocationOnScreen(location); // 布局位置
                int cx = 0;
                int cy = 0;
                float radius = 0;
                int[] anchorViewLocation = new int[2];
                anchor.getLocationOnScreen(anchorViewLocation);
                // The reveal centre is the anchor's centre in the content view's coordinates,
                // found by subtracting the two screen positions.
                cx = (anchorViewLocation[0] - location[0]) + anchor.getWidth() / 2;
                cy = (anchorViewLocation[1] - location[1]) + anchor.getHeight() / 2;
                // 获取布局的宽高
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The content is measured with unspecified specs so its natural size is used even
                // if the posted run comes before a layout pass.
                int mMeasuredWidth = contentView.getMeasuredWidth();
                int mMeasuredHeight = contentView.getMeasuredHeight();

                // The radius is the distance from the centre to the farthest corner, so the circle
                // covers the whole menu; for 300x120 with centre (100, 60) it is hypot(200, 60) ≈
                // 208.8.
                radius = (float) Math.hypot(Math.max(cx, mMeasuredWidth - cx),
                        Math.max(cy, mMeasuredHeight - cy));
                // 创建显示动画
                Animator animator = ViewAnimationUtils.createCircularReveal(contentView
                        , cx
                        , cy
                        , 0
                        , radius);
                // A 1 ms duration makes the reveal finish almost at once.
                animator.setDuration(1);
                animator.start();
            }
        });
    }
}
