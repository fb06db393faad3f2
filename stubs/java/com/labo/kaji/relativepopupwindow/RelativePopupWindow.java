/*
 * Stand-in for RelativePopupWindow 0.3.x (com.labo.kaji.relativepopupwindow), which Maven Central
 * does not serve. A small stand-in with only the members the app calls, written from the app's
 * call sites: a PopupWindow that is placed relative to an anchor view.
 *
 * Vertical positions: 0 center on the anchor, 1 above it, 2 below it, 3 top edges aligned,
 * 4 bottom edges aligned. Horizontal positions: 0 center, 1 left of the anchor, 2 right of it,
 * 3 left edges aligned, 4 right edges aligned.
 */
package com.labo.kaji.relativepopupwindow;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    private static final int VERTICAL_CENTER = 0;
    private static final int VERTICAL_ABOVE = 1;
    private static final int VERTICAL_BELOW = 2;
    private static final int VERTICAL_ALIGN_TOP = 3;
    private static final int VERTICAL_ALIGN_BOTTOM = 4;

    private static final int HORIZONTAL_CENTER = 0;
    private static final int HORIZONTAL_LEFT = 1;
    private static final int HORIZONTAL_RIGHT = 2;
    private static final int HORIZONTAL_ALIGN_LEFT = 3;
    private static final int HORIZONTAL_ALIGN_RIGHT = 4;

    public RelativePopupWindow() {
        super();
    }

    /** Shows the popup at the given position relative to the anchor, kept inside the screen. */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0, true);
    }

    /**
     * Shows the popup at the given position relative to the anchor, moved by x and y pixels.
     * With fitInScreen the popup is pushed back inside the screen where it would stick out.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int popupWidth = 0;
        int popupHeight = 0;
        View content = getContentView();
        if (content != null) {
            content.measure(measureSpec(getWidth(), screenWidth), measureSpec(getHeight(), screenHeight));
            popupWidth = content.getMeasuredWidth();
            popupHeight = content.getMeasuredHeight();
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorLeft = location[0];
        int anchorTop = location[1];
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int top;
        switch (vertPos) {
            case VERTICAL_ABOVE:
                top = anchorTop - popupHeight;
                break;
            case VERTICAL_BELOW:
                top = anchorTop + anchorHeight;
                break;
            case VERTICAL_ALIGN_TOP:
                top = anchorTop;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                top = anchorTop + anchorHeight - popupHeight;
                break;
            case VERTICAL_CENTER:
            default:
                top = anchorTop + (anchorHeight - popupHeight) / 2;
                break;
        }

        int left;
        switch (horizPos) {
            case HORIZONTAL_LEFT:
                left = anchorLeft - popupWidth;
                break;
            case HORIZONTAL_RIGHT:
                left = anchorLeft + anchorWidth;
                break;
            case HORIZONTAL_ALIGN_LEFT:
                left = anchorLeft;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                left = anchorLeft + anchorWidth - popupWidth;
                break;
            case HORIZONTAL_CENTER:
            default:
                left = anchorLeft + (anchorWidth - popupWidth) / 2;
                break;
        }

        left += x;
        top += y;
        if (fitInScreen) {
            left = Math.max(0, Math.min(left, screenWidth - popupWidth));
            top = Math.max(0, Math.min(top, screenHeight - popupHeight));
        }
        showAtLocation(anchor, Gravity.TOP | Gravity.START, left, top);
    }

    private static int measureSpec(int size, int screenSize) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size < 0) {
            return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
