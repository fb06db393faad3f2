/*
 * Builds a StateListDrawable from three rounded GradientDrawables in the constructor and sets it
 * as the background. This replaces any background that the style or layout supplied. The colours
 * are read only once, so later changes to the attributes have no effect.
 */
package com.sellario.easyliao.view.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.sellario.easyliao.R;

/**
 * Button with a rounded background that changes colour when pressed or disabled. Colours and the
 * corner radius come from the StateButton attributes (normalBackgroundColor,
 * pressedBackgroundColor, unableBackgroundColor, radius).
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        // Passing AppCompat's buttonStyle keeps the default button styling, as a plain
        // AppCompatButton would have.
        this(context, attrs, android.support.v7.appcompat.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateButton);
        // Defaults are shades of blue; a radius of 0 gives square corners.
        int normal = a.getColor(R.styleable.StateButton_normalBackgroundColor, 0xFF279AF2);
        int pressed = a.getColor(R.styleable.StateButton_pressedBackgroundColor, 0xFF1E7ACC);
        int unable = a.getColor(R.styleable.StateButton_unableBackgroundColor, 0xFFB5D8F5);
        float radius = a.getDimension(R.styleable.StateButton_radius, 0f);
        a.recycle();

        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. Checking disabled first
        // means a disabled button shows the unable colour even while pressed. The empty set
        // matches everything, so it has to come last.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(unable, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, radius));
        background.addState(new int[]{}, shape(normal, radius));
        setBackground(background);
    }

    /**
     * Each state gets its own drawable, so changing the colour of one leaves the others unchanged.
     */
    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
