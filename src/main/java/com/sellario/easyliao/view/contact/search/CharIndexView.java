/*
 * Draws a column of 27 index characters, each in an equal slice of the padded height, and maps a
 * touch's y position to one of those slices. Down and move events work out the slice and clamp it
 * to the bar. Callbacks fire and the view redraws only when the slice changes. Up and cancel
 * events clear the selection and report null. The field current is shared between the touch
 * handling and onDraw, which tints the whole bar while a letter is held.
 */
package com.sellario.easyliao.view.contact.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sellario.easyliao.R;

/**
 * Vertical A–Z (and '#') index bar. Touching or sliding over it reports the letter under the
 * finger (onCharIndexChanged with the letter, onCharIndexSelected with it as text); lifting the
 * finger reports onCharIndexSelected(null).
 */
public class CharIndexView extends View {

    public interface OnCharIndexChangedListener {
        void onCharIndexChanged(char currentIndex);

        void onCharIndexSelected(String currentIndex);
    }

    /**
     * Array order is both the drawing order from top to bottom and the slice index; '#' comes
     * last, as in CNPinyin's sort, where '#' follows every letter.
     */
    static final char[] INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedBackground;
    private OnCharIndexChangedListener listener;
    /**
     * Slice under the finger, or -1 when no touch is in progress.
     */
    private int current = -1;

    public CharIndexView(Context context) {
        this(context, null);
    }

    public CharIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CharIndexView);
        // Defaults are grey text and an 11sp size; the size is converted with scaledDensity, so it
        // follows the user's font scale. The selected tint defaults to translucent black.
        paint.setColor(a.getColor(R.styleable.CharIndexView_indexTextColor, 0xFF666666));
        paint.setTextSize(a.getDimension(R.styleable.CharIndexView_indexTextSize,
                11 * context.getResources().getDisplayMetrics().scaledDensity));
        selectedBackground = a.getColor(R.styleable.CharIndexView_indexSelectedBackground, 0x22000000);
        a.recycle();
        // Centre alignment makes x = width / 2 in onDraw the middle of each letter.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // For example, a height of 560 with no padding gives 560 / 27 ≈ 20.7 px per letter. The
        // value is zero or negative when the padding takes up the whole height.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEX.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current >= 0) {
            canvas.drawColor(selectedBackground);
        }
        float itemHeight = itemHeight();
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this puts the middle of the glyphs at the middle of the slice:
        // itemHeight 20, ascent -10 and descent 3 give (20 + 10 - 3) / 2 = 13.5.
        float baselineOffset = (itemHeight - metrics.ascent - metrics.descent) / 2f;
        for (int i = 0; i < INDEX.length; i++) {
            canvas.drawText(String.valueOf(INDEX[i]), x, getPaddingTop() + i * itemHeight + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                // Guards the division below when the view has no usable height yet.
                if (itemHeight <= 0) {
                    return true;
                }
                // For example, y = 50 with no top padding and itemHeight 20 gives 2, which is 'C'.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // Clamping keeps the first or last letter when the finger slides above or below
                // the bar, instead of indexing outside INDEX.
                index = Math.max(0, Math.min(INDEX.length - 1, index));
                if (index != current) {
                    current = index;
                    if (listener != null) {
                        listener.onCharIndexChanged(INDEX[index]);
                        listener.onCharIndexSelected(String.valueOf(INDEX[index]));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing also means the next down event reports its letter, even when it is the
                // same letter as before.
                current = -1;
                if (listener != null) {
                    listener.onCharIndexSelected(null);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
