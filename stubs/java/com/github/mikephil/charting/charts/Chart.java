/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * The base of the chart views: data, description, legend, marker, extra offsets, tap to
 * highlight a value and simple grow-in animations. Subclasses draw the data itself.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's chart views, which hand drawing to separate renderer and view-port classes
 * and also drag, zoom or rotate on touch, this base draws everything itself in onDraw. Touch here
 * only toggles the highlight on a tap.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private Highlight highlighted;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private float phaseX = 1f;
    private float phaseY = 1f;

    /** The area the data is drawn in, set by calculateOffsets(). */
    protected final RectF content = new RectF();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<String> legendLabels = new ArrayList<>();
    private final List<Integer> legendColors = new ArrayList<>();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the data and redraws; a previous highlight is cleared. */
    public void setData(T data) {
        mData = data;
        highlighted = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Removes the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        highlighted = null;
        invalidate();
    }

    /** Recomputes the ranges after the data's entries were changed, and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The marker drawn at a value highlighted by a tap. */
    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** false ignores taps (no highlighting). */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Extra room in dp left of the chart. */
    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    /** Extra room in dp right of the chart. */
    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    /** Extra room in dp above the chart. */
    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    /** Extra room in dp below the chart. */
    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    /** The highlighted value, or null. */
    public Highlight getHighlighted() {
        return highlighted;
    }

    /** Highlights a value (null clears it) and redraws. */
    public void highlightValue(Highlight highlight) {
        highlighted = highlight;
        invalidate();
    }

    /** Grows the data in from left to right over the given time. */
    public void animateX(int durationMillis) {
        animatePhase(true, durationMillis);
    }

    /** Grows the data up from the bottom over the given time. */
    public void animateY(int durationMillis) {
        animatePhase(false, durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    private void animatePhase(final boolean x, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (x) {
                    phaseX = value;
                } else {
                    phaseY = value;
                }
                invalidate();
            }
        });
        if (x) {
            phaseX = 0f;
        } else {
            phaseY = 0f;
        }
        animator.start();
    }

    protected float getPhaseX() {
        return phaseX;
    }

    protected float getPhaseY() {
        return phaseY;
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float getExtraLeft() {
        return dp(extraLeft);
    }

    protected float getExtraRight() {
        return dp(extraRight);
    }

    protected float getExtraTop() {
        return dp(extraTop);
    }

    protected float getExtraBottom() {
        return dp(extraBottom);
    }

    /** Sets content to the area for the data, leaving room for the legend and the extras. */
    protected abstract void calculateOffsets(RectF legendRoom);

    /** Draws the data (and axes) inside content. */
    protected abstract void drawChart(Canvas canvas);

    /** Fills the legend labels and colours. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** The highlight for a tap at (x, y) in pixels, with its draw position set, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry a highlight names, or null. */
    protected abstract Entry getEntryForHighlight(Highlight highlight);

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(Math.max(getSuggestedMinimumWidth(), (int) dp(100)), widthMeasureSpec);
        int height = getDefaultSize(Math.max(getSuggestedMinimumHeight(), (int) dp(100)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With data set but holding zero entries, this stub still shows the no-data text and
        // ignores touch, whereas the library shows that text only while the data is null.
        if (!hasData()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        legendLabels.clear();
        legendColors.clear();
        if (legend.isEnabled()) {
            collectLegend(legendLabels, legendColors);
        }
        RectF legendRoom = measureLegendRoom();
        calculateOffsets(legendRoom);
        drawChart(canvas);
        drawDescription(canvas);
        drawLegend(canvas);
        drawMarker(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            // A highlight is toggled on every ACTION_UP, even when the finger moved between down
            // and up, because no drag or fling is told apart from a tap here.
            case MotionEvent.ACTION_UP:
                if (highlightPerTap) {
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h == null || h.equalTo(highlighted)) {
                        highlighted = null;
                    } else {
                        highlighted = h;
                    }
                    invalidate();
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || !description.isEnabled() || description.getText() == null
                || description.getText().isEmpty()) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(dp(description.getTextSize()));
        textPaint.setColor(description.getTextColor());
        canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5),
                content.bottom - dp(5), textPaint);
    }

    private float legendTextSize() {
        return dp(legend.getTextSize());
    }

    private float legendFormSize() {
        return dp(legend.getFormSize());
    }

    /** Room the legend takes on each side of the view (zero where it is drawn inside). */
    private RectF measureLegendRoom() {
        RectF room = new RectF();
        if (!legend.isEnabled() || legendLabels.isEmpty() || legend.isDrawInsideEnabled()) {
            return room;
        }
        textPaint.setTextSize(legendTextSize());
        float lineHeight = Math.max(textPaint.getFontSpacing(), legendFormSize());
        if (legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
            int rows = legendRows(getWidth() - getPaddingLeft() - getPaddingRight()).size();
            float height = rows * lineHeight + dp(6);
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                room.top = height;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                room.bottom = height;
            }
        } else {
            float width = 0f;
            for (String label : legendLabels) {
                width = Math.max(width, itemWidth(label));
            }
            width += dp(6);
            if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                room.left = width;
            } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                room.right = width;
            }
        }
        return room;
    }

    private float itemWidth(String label) {
        float form = legend.getForm() == Legend.LegendForm.NONE ? 0f : legendFormSize() + dp(5);
        return form + (label != null ? textPaint.measureText(label) : 0f);
    }

    /** Splits the legend items into rows that fit the width (each row: item indexes). */
    private List<List<Integer>> legendRows(float maxWidth) {
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        float rowWidth = 0f;
        float space = dp(8);
        for (int i = 0; i < legendLabels.size(); i++) {
            float w = itemWidth(legendLabels.get(i));
            if (!row.isEmpty() && rowWidth + space + w > maxWidth) {
                rows.add(row);
                row = new ArrayList<>();
                rowWidth = 0f;
            }
            rowWidth += (row.isEmpty() ? 0f : space) + w;
            row.add(i);
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legendLabels.isEmpty()) {
            return;
        }
        textPaint.setTextSize(legendTextSize());
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Math.max(textPaint.getFontSpacing(), legendFormSize());
        float left = getPaddingLeft() + dp(3);
        float right = getWidth() - getPaddingRight() - dp(3);
        float space = dp(8);

        List<List<Integer>> rows = new ArrayList<>();
        if (legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
            rows = legendRows(right - left);
        } else {
            for (int i = 0; i < legendLabels.size(); i++) {
                List<Integer> single = new ArrayList<>();
                single.add(i);
                rows.add(single);
            }
        }
        float totalHeight = rows.size() * lineHeight;
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = getPaddingTop() + dp(3);
                break;
            case CENTER:
                top = (getHeight() - totalHeight) / 2f;
                break;
            case BOTTOM:
            default:
                top = getHeight() - getPaddingBottom() - dp(3) - totalHeight;
                break;
        }
        for (int r = 0; r < rows.size(); r++) {
            List<Integer> row = rows.get(r);
            float rowWidth = 0f;
            for (int k = 0; k < row.size(); k++) {
                rowWidth += (k == 0 ? 0f : space) + itemWidth(legendLabels.get(row.get(k)));
            }
            float x;
            switch (legend.getHorizontalAlignment()) {
                case CENTER:
                    x = (getWidth() - rowWidth) / 2f;
                    break;
                case RIGHT:
                    x = right - rowWidth;
                    break;
                case LEFT:
                default:
                    x = left;
                    break;
            }
            float centerY = top + r * lineHeight + lineHeight / 2f;
            for (int index : row) {
                x = drawLegendItem(canvas, index, x, centerY) + space;
            }
        }
    }

    private float drawLegendItem(Canvas canvas, int index, float x, float centerY) {
        float formSize = legendFormSize();
        int color = legendColors.get(index);
        formPaint.setColor(color);
        switch (legend.getForm()) {
            case NONE:
                break;
            case EMPTY:
                x += formSize + dp(5);
                break;
            case CIRCLE:
                formPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, formPaint);
                x += formSize + dp(5);
                break;
            case LINE:
                formPaint.setStyle(Paint.Style.STROKE);
                formPaint.setStrokeWidth(dp(2));
                canvas.drawLine(x, centerY, x + formSize, centerY, formPaint);
                x += formSize + dp(5);
                break;
            case SQUARE:
            case DEFAULT:
            default:
                formPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, formPaint);
                x += formSize + dp(5);
                break;
        }
        String label = legendLabels.get(index);
        if (label != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2f, textPaint);
            x += textPaint.measureText(label);
        }
        return x;
    }

    private void drawMarker(Canvas canvas) {
        if (marker == null || highlighted == null) {
            return;
        }
        Entry entry = getEntryForHighlight(highlighted);
        if (entry == null) {
            return;
        }
        marker.refreshContent(entry, highlighted);
        marker.draw(canvas, highlighted.getDrawX(), highlighted.getDrawY());
    }
}
