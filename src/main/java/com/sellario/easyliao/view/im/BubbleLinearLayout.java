/*
 * Fills the bubble outline with the shape's colour before LinearLayout draws, so the children sit
 * on top of the bubble. The arrow padding is added once, at construction.
 */
package com.sellario.easyliao.view.im;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout drawn as a chat bubble (see BubbleShape); the arrow's room is added to the padding
 * on its side so children never overlap it.
 */
public class BubbleLinearLayout extends LinearLayout {

    private final BubbleShape shape;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shape = new BubbleShape(context, attrs);
        paint.setColor(shape.color);
        // Without this, LinearLayout skips onDraw when it has no background, and the bubble would
        // never be painted.
        setWillNotDraw(false);
        // Only the arrow's side gets a non-zero amount; with the default left arrow, 8dp at
        // density 2 adds 16 px to the left padding.
        setPadding(getPaddingLeft() + shape.arrowSpace(BubbleShape.LEFT),
                getPaddingTop() + shape.arrowSpace(BubbleShape.TOP),
                getPaddingRight() + shape.arrowSpace(BubbleShape.RIGHT),
                getPaddingBottom() + shape.arrowSpace(BubbleShape.BOTTOM));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(shape.build(getWidth(), getHeight()), paint);
        super.onDraw(canvas);
    }
}
