/*
 * Stand-in for CustomPopWindow (com.example.zhouwei.library), a PopupWindow builder that Maven
 * Central does not serve. A small stand-in with only the members the app calls, written from the
 * app's call sites: it wraps a platform PopupWindow that really shows the given view.
 */
package com.example.zhouwei.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopWindow {

    /** Window alpha of the activity while a popup built with enableBackgroundDark(true) shows. */
    private static final float DARK_ALPHA = 0.7f;

    private final Context context;
    private final PopupWindow popupWindow;
    private final boolean backgroundDark;
    private Window darkenedWindow;
    private float savedAlpha = 1f;

    private CustomPopWindow(PopupWindowBuilder builder) {
        this.context = builder.context;
        this.backgroundDark = builder.backgroundDark;
        popupWindow = new PopupWindow(builder.contentView, builder.width, builder.height, builder.focusable);
        if (builder.outsideTouchable) {
            // A background lets the window see taps outside it, so they close it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        popupWindow.setClippingEnabled(builder.clippingEnable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();
            }
        });
    }

    /** Shows the popup below the anchor, moved by the given offsets. */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        darkenBackground();
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    /** Shows the popup in the window of parent at the given gravity and offsets. */
    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        darkenBackground();
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    /** Closes the popup if it is showing (the library spells it with a double s). */
    public void dissmiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            restoreBackground();
        }
    }

    private void darkenBackground() {
        if (!backgroundDark || darkenedWindow != null) {
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null && popupWindow.getContentView() != null) {
            activity = findActivity(popupWindow.getContentView().getContext());
        }
        if (activity == null) {
            return;
        }
        darkenedWindow = activity.getWindow();
        WindowManager.LayoutParams params = darkenedWindow.getAttributes();
        savedAlpha = params.alpha;
        params.alpha = DARK_ALPHA;
        darkenedWindow.setAttributes(params);
    }

    private void restoreBackground() {
        if (darkenedWindow == null) {
            return;
        }
        WindowManager.LayoutParams params = darkenedWindow.getAttributes();
        params.alpha = savedAlpha;
        darkenedWindow.setAttributes(params);
        darkenedWindow = null;
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /** Collects the popup's settings; create() builds the popup. */
    public static class PopupWindowBuilder {
        private final Context context;
        private View contentView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean focusable = true;
        private boolean outsideTouchable = true;
        private boolean clippingEnable = true;
        private boolean backgroundDark;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.contentView = view;
            return this;
        }

        /** Width and height in pixels or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT. */
        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        /** false lets the popup extend past the screen edges. */
        public PopupWindowBuilder setClippingEnable(boolean enable) {
            this.clippingEnable = enable;
            return this;
        }

        /** true dims the activity behind the popup while it shows. */
        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            this.backgroundDark = dark;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
