/*
 * Clips the image's drawing to the bubble outline, rebuilt in each onDraw for the view's current
 * size. Saving and restoring the canvas confines the clip to this view's own drawing.
 */
package com.sellario.easyliao.view.im;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose picture is clipped to a chat bubble outline (see BubbleShape).
 */
public class BubbleImageView extends AppCompatImageView {

    private final BubbleShape shape;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shape = new BubbleShape(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        // build() reuses one Path held by the shape, so it is used right away here.
        canvas.clipPath(shape.build(getWidth(), getHeight()));
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
