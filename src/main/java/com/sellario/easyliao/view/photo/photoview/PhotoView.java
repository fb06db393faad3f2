/*
 * Shows a drawable through a matrix built from two parts: baseMatrix places the image by the fit
 * scale type, and userMatrix collects pinch zoom, drag, double-tap zoom and two-finger rotation.
 * apply() combines base then user into drawMatrix and sets it as the image matrix. None of this
 * takes effect until enable() switches the view to MATRIX and keeps the previous scale type as
 * fitType. Each touch goes through the scale detector, the optional rotation tracker and the
 * gesture detector in that order, and most changes end in keepInBounds. When zoomed in, a drag
 * past a side edge notifies SlideEnd once per gesture, and on lift the rotation snaps to a
 * multiple of 90 degrees.
 */
package com.sellario.easyliao.view.photo.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放、可旋转的图片：双指缩放（1倍到最大倍数）、放大后拖动、双击放大/还原、双指旋转（松手后对齐到90度），
 * 放大状态下拖过边缘时通知翻页；单击仍是普通点击。
 */
@SuppressLint("AppCompatCustomView")
public class PhotoView extends ImageView {

    /** 放大后拖过左右边缘：dir为true表示下一页 */
    public interface SlideEnd {
        /**
         * dir is true when the image's right edge is already inside the view and the finger moves
         * left.
         */
        void changePage(boolean dir);
    }

    /** 双击：zoomIn为true表示放大，false表示还原 */
    public interface OnDoubleClick {
        void click(boolean zoomIn);
    }

    /**
     * While false, touches and scale types behave as in a plain ImageView.
     */
    private boolean zoomEnabled;
    private boolean rotateEnabled;
    /**
     * setMaxScale keeps this at 1 or more.
     */
    private float maxScale = 3f;
    private ScaleType fitType = ScaleType.FIT_CENTER;
    private SlideEnd slideEnd;
    private OnDoubleClick onDoubleClick;

    /** 按fitType摆放图片的矩阵 */
    private final Matrix baseMatrix = new Matrix();
    /** 用户的缩放/平移/旋转 */
    private final Matrix userMatrix = new Matrix();
    /**
     * Scratch matrix shared by apply() and displayRect(), which both rebuild it from base and
     * user.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Zoom relative to the fitted image, with 1 meaning fitted; rotation does not change it.
     */
    private float scale = 1f;
    private float rotation;
    /**
     * NaN means no earlier two-finger angle exists to measure a change from.
     */
    private float lastAngle = Float.NaN;
    /**
     * Lets only one page change through per gesture; it is cleared on up or cancel.
     */
    private boolean slideSent;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The result is clamped to [1, maxScale]: at scale 2 with a pinch factor of 2 and
                // maxScale 3, the target is 3.
                float target = Math.max(1f, Math.min(maxScale, scale * detector.getScaleFactor()));
                // Only the ratio is posted, here 3 / 2 = 1.5, so the total zoom in userMatrix
                // equals the new scale.
                float factor = target / scale;
                scale = target;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture, so
                // taps and scrolls can be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed, and performClick runs the
                // normal click listener.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From the fitted state this zooms to 2x, or to maxScale if that is lower
                // (maxScale 1.5 gives 1.5); any larger scale resets instead.
                boolean zoomIn = scale <= 1f;
                if (zoomIn) {
                    float target = Math.min(2f, maxScale);
                    userMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                    scale = target;
                    keepInBounds();
                } else {
                    // reset also clears any rotation.
                    reset();
                }
                if (onDoubleClick != null) {
                    onDoubleClick.click(zoomIn);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is only possible when zoomed in with one finger.
                if (scale <= 1f || e2.getPointerCount() > 1) {
                    return false;
                }
                displayRect(rect);
                // distanceX is the previous x minus the current x, so a negative value means the
                // finger moves right while the left edge already shows.
                boolean atLeft = rect.left >= 0 && distanceX < 0;
                boolean atRight = rect.right <= getWidth() && distanceX > 0;
                // Mostly vertical drags at an edge still pan instead of turning the page.
                if ((atLeft || atRight) && Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (!slideSent && slideEnd != null) {
                        slideSent = true;
                        slideEnd.changePage(atRight);
                    }
                    return true;
                }
                // Negated because the detector's distances point opposite to the finger's
                // movement.
                userMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }
        });
    }

    /** 开启缩放手势 */
    public void enable() {
        zoomEnabled = true;
        // super is used because this class's getScaleType returns fitType once zoom is enabled.
        ScaleType current = super.getScaleType();
        // A second call keeps the earlier fit type instead of storing MATRIX.
        if (current != ScaleType.MATRIX) {
            fitType = current;
        }
        super.setScaleType(ScaleType.MATRIX);
        updateBase();
    }

    /** 开启双指旋转 */
    public void enableRotate() {
        rotateEnabled = true;
    }

    public void setMaxScale(float maxScale) {
        // A value of 0.5 becomes 1.
        this.maxScale = Math.max(1f, maxScale);
    }

    public void setSlideEnd(SlideEnd slideEnd) {
        this.slideEnd = slideEnd;
    }

    public void setOnDoubleClick(OnDoubleClick onDoubleClick) {
        this.onDoubleClick = onDoubleClick;
    }

    /** 开启缩放后，设置的摆放方式用来摆放图片，绘制始终用矩阵 */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // While zoom is enabled the real type stays MATRIX, and other types only change how the
        // image is placed; MATRIX itself goes to super.
        if (zoomEnabled && scaleType != ScaleType.MATRIX) {
            fitType = scaleType;
            updateBase();
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return zoomEnabled ? fitType : super.getScaleType();
    }

    public float getScale() {
        return scale;
    }

    public float getPhotoRotation() {
        return rotation;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomEnabled) {
            // A new drawable drops zoom and rotation and recomputes the placement for the new
            // size.
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomEnabled) {
            // The placement depends on the view size, so it is recomputed whenever the view is
            // resized.
            updateBase();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without zoom enabled or a drawable, the view handles touches as a plain ImageView.
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (parent != null) {
            // 放大或多指时自己处理手势，否则交给翻页
            parent.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // All three handlers see every event, and returning true keeps the rest of the gesture
        // coming here.
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled) {
            rotate(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            slideSent = false;
            lastAngle = Float.NaN;
            snapRotation();
        }
        return true;
    }

    private void rotate(MotionEvent event) {
        // One finger lifting clears the angle, so the next pair of pointers starts fresh instead
        // of jumping.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // The angle, in degrees, of the line from pointer 0 to pointer 1.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (!Float.isNaN(lastAngle)) {
            float delta = angle - lastAngle;
            rotation += delta;
            // The image turns around the midpoint of the two fingers, with no bounds check until
            // the snap.
            userMatrix.postRotate(delta, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            apply();
        }
        lastAngle = angle;
    }

    /** 松手后旋转对齐到最近的90度 */
    private void snapRotation() {
        // 50 degrees rounds 0.56 up to 1, giving 90; 44 degrees rounds 0.49 down to 0, giving 0.
        float snapped = Math.round(rotation / 90f) * 90f;
        if (snapped != rotation) {
            // Only the remaining difference is rotated, about the view's centre.
            userMatrix.postRotate(snapped - rotation, getWidth() / 2f, getHeight() / 2f);
            rotation = snapped;
            keepInBounds();
        }
    }

    private void reset() {
        userMatrix.reset();
        scale = 1f;
        rotation = 0f;
        updateBase();
    }

    private void updateBase() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // Without a drawable, a sized view or a positive intrinsic size, the base stays identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // For a 1000x500 area and a 2000x2000 image, fit is min(0.5, 0.25) = 0.25; CENTER_CROP
            // takes 0.5, and CENTER_INSIDE takes min(1, 0.25) = 0.25.
            float fit = Math.min(vw / dw, vh / dh);
            float s;
            switch (fitType) {
                case CENTER:
                    s = 1f;
                    break;
                case CENTER_CROP:
                    s = Math.max(vw / dw, vh / dh);
                    break;
                case CENTER_INSIDE:
                    s = Math.min(1f, fit);
                    break;
                default:
                    s = fit;
                    break;
            }
            baseMatrix.postScale(s, s);
            // Centres the scaled image in the padded area: at 0.25 the 500x500 image sits at left
            // 250 and top 0.
            baseMatrix.postTranslate(getPaddingLeft() + (vw - dw * s) / 2f, getPaddingTop() + (vh - dh * s) / 2f);
        }
        apply();
    }

    /** 图片比视图小时居中，比视图大时不露出空白 */
    private void keepInBounds() {
        displayRect(rect);
        float dx = 0, dy = 0;
        int w = getWidth(), h = getHeight();
        // A narrower image is centred over the full view width: at w 1000 with left 100 and width
        // 600, dx = 200 - 100 = 100.
        if (rect.width() <= w) {
            dx = (w - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < w) {
            dx = w - rect.right;
        }
        if (rect.height() <= h) {
            dy = (h - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        // The correction is appended after the user's own changes, so it moves the image in view
        // coordinates.
        userMatrix.postTranslate(dx, dy);
        apply();
    }

    private void displayRect(RectF out) {
        Drawable d = getDrawable();
        if (d == null) {
            out.setEmpty();
            return;
        }
        out.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Uses the same base-then-user order as apply(), so the rect matches what is drawn.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        drawMatrix.mapRect(out);
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }
}
