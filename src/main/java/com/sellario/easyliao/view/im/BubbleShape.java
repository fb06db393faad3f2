/*
 * Reads the bubble attributes once, in the constructor. build() shrinks the view's rectangle on
 * the arrow side by the arrow's size and adds a rounded rectangle for the body. It then adds a
 * triangle from the body's edge out to the view's edge and unions the two. The same Path object is
 * reset and returned on every call, so a returned path is only valid until the next build.
 */
package com.sellario.easyliao.view.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.sellario.easyliao.R;

/**
 * Outline of a chat bubble: a rounded rectangle with a small triangular arrow on one side.
 * Shared by BubbleLinearLayout and BubbleImageView, which read it from the BubbleView attributes
 * (arrowLocation left/right/top/bottom, arrowPosition, arrowWidth, arrowHeight, angle,
 * bubbleColor).
 */
final class BubbleShape {
    /**
     * Compared with the arrowLocation attribute; build treats any other value as LEFT.
     */
    static final int LEFT = 0;
    static final int RIGHT = 1;
    static final int TOP = 2;
    static final int BOTTOM = 3;

    final int arrowLocation;
    final float arrowWidth;
    final float arrowHeight;
    final float arrowPosition;
    final float angle;
    final int color;
    final Path path = new Path();

    BubbleShape(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
        arrowLocation = a.getInt(R.styleable.BubbleView_arrowLocation, LEFT);
        // Defaults are given in dp and converted to pixels with the display density: an 8dp arrow,
        // a 12dp offset, 6dp corners and a white fill.
        arrowWidth = a.getDimension(R.styleable.BubbleView_arrowWidth, 8 * density);
        arrowHeight = a.getDimension(R.styleable.BubbleView_arrowHeight, 8 * density);
        // Distance from the top (left or right arrow) or from the left (top or bottom arrow) to
        // the arrow's starting edge, not to its centre.
        arrowPosition = a.getDimension(R.styleable.BubbleView_arrowPosition, 12 * density);
        angle = a.getDimension(R.styleable.BubbleView_angle, 6 * density);
        color = a.getColor(R.styleable.BubbleView_bubbleColor, 0xFFFFFFFF);
        a.recycle();
    }

    /** Room the arrow takes on its side, to be added to that side's padding. */
    int arrowSpace(int side) {
        if (side != arrowLocation) {
            return 0;
        }
        // For a side arrow its width is how far it reaches out sideways; for a top or bottom
        // arrow, its height is. For example, arrowHeight 8dp at density 3 rounds to 24 px.
        return Math.round(side == LEFT || side == RIGHT ? arrowWidth : arrowHeight);
    }

    /** Rebuilds the outline for a view of the given size. */
    Path build(int width, int height) {
        // Clears the previous outline, since the same Path instance is reused.
        path.reset();
        RectF body = new RectF(0, 0, width, height);
        switch (arrowLocation) {
            case RIGHT:
                body.right -= arrowWidth;
                break;
            case TOP:
                body.top += arrowHeight;
                break;
            case BOTTOM:
                body.bottom -= arrowHeight;
                break;
            case LEFT:
            default:
                body.left += arrowWidth;
                break;
        }
        // The same radius is used for both corner axes.
        path.addRoundRect(body, angle, angle, Path.Direction.CW);
        Path arrow = new Path();
        switch (arrowLocation) {
            case RIGHT:
                // The triangle's base runs along the body's right edge from arrowPosition to
                // arrowPosition + arrowHeight, and its tip is centred on the view's right edge.
                arrow.moveTo(body.right, arrowPosition);
                arrow.lineTo(width, arrowPosition + arrowHeight / 2);
                arrow.lineTo(body.right, arrowPosition + arrowHeight);
                break;
            case TOP:
                arrow.moveTo(arrowPosition, body.top);
                arrow.lineTo(arrowPosition + arrowWidth / 2, 0);
                arrow.lineTo(arrowPosition + arrowWidth, body.top);
                break;
            case BOTTOM:
                arrow.moveTo(arrowPosition, body.bottom);
                arrow.lineTo(arrowPosition + arrowWidth / 2, height);
                arrow.lineTo(arrowPosition + arrowWidth, body.bottom);
                break;
            case LEFT:
            default:
                // At density 2 with the defaults, the base runs from (16, 24) to (16, 40) and the
                // tip is at (0, 32).
                arrow.moveTo(body.left, arrowPosition);
                arrow.lineTo(0, arrowPosition + arrowHeight / 2);
                arrow.lineTo(body.left, arrowPosition + arrowHeight);
                break;
        }
        arrow.close();
        // The union makes body and arrow one region, so filling or clipping shows no seam between
        // them.
        path.op(arrow, Path.Op.UNION);
        return path;
    }
}
