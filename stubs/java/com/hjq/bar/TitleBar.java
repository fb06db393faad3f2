/*
 * Stand-in for TitleBar (com.hjq.bar), a title bar view that Maven Central does not serve.
 * A small stand-in with only the members the app calls, written from the app's call sites.
 * It builds its children in code: a left view (a back arrow by default), a centred title and a
 * right view, over a thin bottom line. In XML it reads the attributes title, leftTitle,
 * rightTitle and leftIcon when a layout sets them.
 */
package com.hjq.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builds its left, title and right views in code and offers no title bar listener of its own,
 * unlike the library's OnTitleBarListener, so taps reach the app only through click listeners it
 * sets on the views returned by getLeftView and getRightView.
 */
public class TitleBar extends FrameLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        leftView = newItem(context, 15, 0xFF666666);
        leftView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        leftView.setCompoundDrawablesWithIntrinsicBounds(new BackArrowDrawable(dp(24), dp(2)), null, null, null);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = newItem(context, 17, 0xFF222222);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleParams.leftMargin = dp(64);
        titleParams.rightMargin = dp(64);
        addView(titleView, titleParams);

        rightView = newItem(context, 15, 0xFF666666);
        rightView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        View line = new View(context);
        line.setBackgroundColor(0xFFECECEC);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));

        if (attrs != null) {
            readAttributes(attrs);
        }
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TitleBar setRightTitle(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public TitleBar setRightColor(int color) {
        rightView.setTextColor(color);
        return this;
    }

    /** Replaces the left view's icon (the back arrow) with a drawable resource; 0 removes it. */
    public TitleBar setLeftIcon(int drawableId) {
        Drawable icon = drawableId != 0 ? ContextCompat.getDrawable(getContext(), drawableId) : null;
        leftView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return this;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    private TextView newItem(Context context, float textSizeSp, int textColor) {
        TextView item = new TextView(context);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        item.setTextColor(textColor);
        item.setPadding(dp(15), 0, dp(15), 0);
        item.setCompoundDrawablePadding(dp(5));
        return item;
    }

    private void readAttributes(AttributeSet attrs) {
        // Only attributes written on the layout tag itself are seen here, matched by bare name in
        // any namespace, so values that a style or theme would supply are ignored, unlike the
        // library, which reads its attributes as styleable ones.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("title".equals(name)) {
                setTitle(attributeText(attrs, i));
            } else if ("leftTitle".equals(name)) {
                leftView.setText(attributeText(attrs, i));
            } else if ("rightTitle".equals(name)) {
                setRightTitle(attributeText(attrs, i));
            } else if ("leftIcon".equals(name)) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                if (resId != 0) {
                    setLeftIcon(resId);
                }
            }
        }
    }

    private CharSequence attributeText(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            return getResources().getText(resId);
        }
        return attrs.getAttributeValue(index);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /** A "<" shaped back arrow drawn with a stroked path. */
    private static final class BackArrowDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BackArrowDrawable(int size, int strokeWidth) {
            this.size = size;
            paint.setColor(0xFF333333);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            path.reset();
            path.moveTo(b.left + w * 0.62f, b.top + h * 0.2f);
            path.lineTo(b.left + w * 0.3f, b.top + h * 0.5f);
            path.lineTo(b.left + w * 0.62f, b.top + h * 0.8f);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
