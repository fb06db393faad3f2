/*
 * Coordinates the chat input bar so the keyboard and a bottom panel holding a ViewPager (page 0
 * for "add", page 1 for common words) take turns in the same space. It is built by with() and a
 * chain of bind and set calls, then build(). Listeners use the edit text, add and send buttons,
 * panel and pager, so all of them must be supplied before the user interacts. While swapping
 * keyboard and panel, the content view's height is pinned and then released 200 ms later so it
 * does not jump during the resize. The panel height is the last measured keyboard height, stored
 * in SharedPreferences, with 768 px used before any height has been measured.
 */
package com.sellario.easyliao.view.im;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class EmotionInputDetector {
    private static final String SHARE_PREFERENCE_NAME = "com.dss886.emotioninputdetector";
    private static final String SHARE_PREFERENCE_TAG = "soft_input_height";
    private static final String TAG = "EmotionInputDetector";

    private Activity mActivity;
    private InputMethodManager mInputManager;//软件盘管理器
    private SharedPreferences sp;

    private View mEmotionLayout;//表情布局
    private View mContentView;//内容布局view
    private View mAddButton;//更多按钮
    private View mSendButton;//发送按钮
    private TextView mVoiceText;//语音文字
    private EditText mEditText;//编辑框
    private ViewPager mViewPager;//表情布局内容

    /**
     * These flags record which page the panel last showed: a click switches page while the other
     * page is showing and hides the panel when its own page is already up.
     */
    private Boolean isShowEmotion = true;//是否显示表情布局
    private Boolean isShowAdd = true;//是否显示添加布局
    private Boolean isShowWords = true;//是否显示常用语布局

    private EmotionInputDetector() {
    }

    /**
     * The only way to create an instance. It caches the input manager and the preferences file
     * that stores the measured keyboard height.
     */
    public static EmotionInputDetector with(Activity activity) {
        EmotionInputDetector emotionInputDetector = new EmotionInputDetector();
        emotionInputDetector.mActivity = activity;
        emotionInputDetector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionInputDetector.sp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return emotionInputDetector;
    }

    public EmotionInputDetector bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }


    /**
     * The touch and text listeners use mEmotionLayout, mAddButton and mSendButton, so those must
     * be set before any touch or text change.
     */
    @SuppressLint("ClickableViewAccessibility")
    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener((v, event) -> {
            // Tapping the field while the panel is open replaces the panel with the keyboard. The
            // height is released about 400 ms after the tap, because this 200 ms post is followed
            // by another 200 ms post inside unlockContentHeightDelayed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mEmotionLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    mEditText.postDelayed(() -> unlockContentHeightDelayed(), 200L);
                }
            }
            // Returning false lets the EditText still handle the touch itself, for example to
            // place the cursor.
            return false;
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field swaps the add button for the send button, and clearing it
                // swaps them back.
                if (s.length() > 0) {
                    mAddButton.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.VISIBLE);
                } else {
                    mAddButton.setVisibility(View.VISIBLE);
                    mSendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return this;
    }

    public EmotionInputDetector bindToCommonWords(TextView textView) {
        textView.setOnClickListener(v -> {
            if (mEmotionLayout.isShown()) {
                // With the panel open on another page, the click switches to page 1. Once the
                // common-words page is showing, isShowWords is false and the next click hides the
                // panel and reopens the keyboard.
                if (isShowWords) {
                    mViewPager.setCurrentItem(1);
                    isShowEmotion = true;
                    isShowWords = false;
                } else {
                    textView.setText("常用语");
                    lockContentHeight();
                    hideEmotionLayout(true);
                    isShowEmotion = false;
                    unlockContentHeightDelayed();
                }
            } else {
                // When the keyboard is up, the content height is pinned across the swap and the
                // label changes to "收起". With no keyboard the panel simply appears.
                if (isSoftInputShown()) {
                    textView.setText("收起");
                    lockContentHeight();
                    showEmotionLayout();
                    unlockContentHeightDelayed();
                } else {
                    showEmotionLayout();
                }
                // Setting isShowEmotion to true means a following add-button click switches pages
                // rather than closing the panel.
                mViewPager.setCurrentItem(1);
                isShowEmotion = true;
                isShowWords = false;
            }
        });

        return this;
    }

    public EmotionInputDetector bindToAddButton(View view) {
        mAddButton = view;
        view.setOnClickListener(v -> {
            if (mEmotionLayout.isShown()) {
                // isShowEmotion true means another page is showing, so the click moves to page 0.
                // Otherwise page 0 is already up and the panel is hidden, with the keyboard
                // reopened.
                if (isShowEmotion) {
                    mViewPager.setCurrentItem(0);
                    isShowAdd = true;
                    isShowEmotion = false;
                    isShowWords = true;
                } else {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    isShowAdd = false;
                    unlockContentHeightDelayed();
                }
            } else {
                if (isSoftInputShown()) {
                    lockContentHeight();
                    showEmotionLayout();
                    unlockContentHeightDelayed();
                } else {
                    showEmotionLayout();
                }
                mViewPager.setCurrentItem(0);
                isShowAdd = true;
                isShowEmotion = false;
                isShowWords = true;
            }
        });

        return this;
    }

    public EmotionInputDetector bindToSendButton(View view) {
        mSendButton = view;
        return this;
    }

    private boolean wantToCancel(int x, int y) {
        return x < 0 || x > mVoiceText.getWidth() || y < -50 || y > mVoiceText.getHeight() + 50;
    }

    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetector setViewPager(ViewPager pager) {
        mViewPager = pager;
        return this;
    }

    /**
     * mEditText must already be bound, because hideSoftInput uses its window token.
     */
    public EmotionInputDetector build() {
        //设置软件盘的模式：SOFT_INPUT_ADJUST_RESIZE这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        //从而方便我们计算软件盘的高度
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //隐藏软件盘
        hideSoftInput();
        return this;
    }

    /**
     * Returns true when the back press was used to close the panel; the keyboard is not reopened
     * in that case.
     */
    public boolean interceptBackPress() {
        if (mEmotionLayout.isShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    /**
     * Measuring the keyboard first also stores its height, so the panel takes the keyboard's place
     * at the same size. The keyboard is then hidden before the panel is shown.
     */
    private void showEmotionLayout() {
        int softInputHeight = getSupportSoftInputHeight();
        // Zero or a negative value means no keyboard is measurable now, so the last stored height
        // is used, or 768 px if none was ever stored.
        if (softInputHeight <= 0) {
            softInputHeight = sp.getInt(SHARE_PREFERENCE_TAG, 768);
        }
        hideSoftInput();
        Log.e(TAG, "showEmotionLayout: ->" + softInputHeight);
        mEmotionLayout.getLayoutParams().height = softInputHeight;
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the panel is not visible, so the keyboard is not shown by mistake.
     */
    public void hideEmotionLayout(boolean showSoftInput) {
        if (mEmotionLayout.isShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    /**
     * Sets the content view's layout height to its current pixel height, so the following keyboard
     * or panel change does not resize it. Setting width 0 makes the width follow the
     * ConstraintLayout constraints.
     */
    private void lockContentHeight() {
        Log.e(TAG, "lockContentHeight: ->" + mContentView.getHeight());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mContentView.getLayoutParams();
        params.height = mContentView.getHeight();
        params.width = 0;
    }

    /**
     * Reverses lockContentHeight after 200 ms: height 0 follows the constraints again and width
     * becomes the current pixel width.
     */
    private void unlockContentHeightDelayed() {
        mEditText.postDelayed(() -> {
            ((ConstraintLayout.LayoutParams) mContentView.getLayoutParams()).height = 0;
            ((ConstraintLayout.LayoutParams) mContentView.getLayoutParams()).width = mContentView.getWidth();
        }, 200L);
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        // Posted so the keyboard request runs after requestFocus has taken effect.
        mEditText.post(() -> mInputManager.showSoftInput(mEditText, 0));
    }

    public void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Any nonzero value, including a negative one, counts as the keyboard being shown.
     */
    private boolean isSoftInputShown() {
        return getSupportSoftInputHeight() != 0;
    }

    /**
     * The keyboard height is the root view height minus the bottom of the visible window frame;
     * for example 1920 − 1200 = 720, less the navigation bar on newer versions. Only positive
     * results are saved for showEmotionLayout.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);//获取窗口的可见区域
        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();//获取根视图的高度
        int softInputHeight = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // When SDK Level >= 20, the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        if (softInputHeight < 0) {
            Log.w(TAG, "Warning: value of softInputHeight is below zero!");
        }
        if (softInputHeight > 0) {
            Log.e(TAG, "getSupportSoftInputHeight: ->" + softInputHeight);
            sp.edit().putInt(SHARE_PREFERENCE_TAG, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 底部虚拟按键栏的高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        // The navigation bar height is the real display height minus the usable height. For
        // example 2030 − 1920 = 110, and 0 when the two are equal.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

}
