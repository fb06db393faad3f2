/*
 * Shows the picture through one matrix made of two parts. A base matrix fits the drawable to the
 * view and is recomputed whenever the drawable or size changes. A zoom matrix collects pinches,
 * double taps and drags in view coordinates. scale tracks the zoom's overall factor so it can be
 * kept between 1 and MAX_SCALE. Every touch event goes to both gesture detectors.
 */
package com.sellario.easyliao.view.im.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.greenrobot.eventbus.EventBus;

/**
 * Full-screen picture that can be pinched (1x to 4x) and dragged while zoomed; a double tap
 * switches between 1x and 2x. A single tap posts ZooBus, which closes the picture viewer.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Fits the drawable, centred, inside the view.
     */
    private final Matrix base = new Matrix();
    /**
     * User zoom and drag, applied after base.
     */
    private final Matrix zoom = new Matrix();
    /**
     * Combined base and zoom, reused for each update.
     */
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Current factor relative to the fitted picture, kept within [1, MAX_SCALE].
     */
    private float scale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                EventBus.getDefault().post(new ZooBus());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Divides the target by the current scale to get the step: at 3x, this gives 1/3
                // and goes back to 1x; at 1x, it gives 2.
                zoomBy((scale > 1f ? 1f : 2f) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // dx and dy are how far the finger moved since the last scroll callback, so
                    // they are negated to move the picture with the finger.
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable starts again from the fitted view at 1x.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** Fits the picture in the view, centred, at 1x. */
    private void reset() {
        if (zoom == null) {
            return; // called from the super constructor, before the fields are set
        }
        Drawable d = getDrawable();
        zoom.reset();
        scale = 1f;
        base.reset();
        // Before layout, or for a drawable without an intrinsic size, base stays the identity
        // matrix.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void zoomBy(float factor, float x, float y) {
        // For example, scale 3.5 with factor 1.5 would give 5.25, which is clamped to 4, so the
        // factor applied is 4 / 3.5 ≈ 1.143.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = next / scale;
        scale = next;
        zoom.postScale(factor, factor, x, y);
        // Back at 1x, the drag and focus offsets are dropped, so the picture returns exactly to
        // its fitted, centred place.
        if (scale == 1f) {
            zoom.reset();
        }
        apply();
    }

    private void apply() {
        shown.set(base);
        // postConcat applies zoom after base, so zoom focus points and drags are in view
        // coordinates.
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }
}
