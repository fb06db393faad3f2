/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * The base of the bar and line charts: an x axis, a left and a right y axis with labels, grid
 * lines and limit lines; the subclass draws the data. There is no zooming or dragging.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;
    private boolean doubleTapToZoom = true;

    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.##");
    private final Path linePath = new Path();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    /** true fills the data area with the grid background colour. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** true draws a border round the data area. */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    /** Kept for the callers; this stand-in has no zooming, so a double tap never zooms. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    /** The x range of the data (a bar chart widens it by half a bar on each side). */
    protected float dataXMin() {
        return mData.getXMin();
    }

    protected float dataXMax() {
        return mData.getXMax();
    }

    /** The y range of the data against an axis (a bar chart includes 0). */
    protected float[] dataYRange(YAxis.AxisDependency dependency) {
        float min = mData.getYMin(dependency);
        float max = mData.getYMax(dependency);
        if (min > max) {
            // No set uses this axis: it follows the other one.
            YAxis.AxisDependency other = dependency == YAxis.AxisDependency.LEFT
                    ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
            min = mData.getYMin(other);
            max = mData.getYMax(other);
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        return new float[] {min, max};
    }

    /** Draws the entries of every data set inside content (clipped). */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts of the data sets that show them. */
    protected abstract void drawValues(Canvas canvas);

    /** Marks the highlighted value. */
    protected abstract void drawHighlight(Canvas canvas, Highlight highlight);

    /** Pixel x of an x value. */
    protected float pixelX(float x) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        if (range == 0f) {
            return content.centerX();
        }
        return content.left + (x - xAxis.getAxisMinimum()) / range * content.width();
    }

    /** Pixel y of a y value on an axis. */
    protected float pixelY(float y, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        if (range == 0f) {
            return content.centerY();
        }
        return content.bottom - (y - axis.getAxisMinimum()) / range * content.height();
    }

    protected String formatValue(float value) {
        return valueFormat.format(value);
    }

    @Override
    protected void calculateOffsets(RectF legendRoom) {
        xAxis.calculate(dataXMin(), dataXMax(), 0f, 0f);
        calculateYAxis(axisLeft);
        calculateYAxis(axisRight);
        xAxis.computeLabels();
        axisLeft.computeLabels();
        axisRight.computeLabels();

        float offsetLeft = getPaddingLeft() + legendRoom.left + getExtraLeft() + dp(5);
        float offsetRight = getPaddingRight() + legendRoom.right + getExtraRight() + dp(5);
        float offsetTop = getPaddingTop() + legendRoom.top + getExtraTop() + dp(8);
        float offsetBottom = getPaddingBottom() + legendRoom.bottom + getExtraBottom() + dp(5);

        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(axisLeft.getTextSize()));
            offsetLeft += textPaint.measureText(axisLeft.getLongestLabel()) + dp(5);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(axisRight.getTextSize()));
            offsetRight += textPaint.measureText(axisRight.getLongestLabel()) + dp(5);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            float labelHeight = xLabelHeight() + dp(5);
            XAxis.XAxisPosition position = xAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetBottom += labelHeight;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetTop += labelHeight;
            }
        }
        content.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        if (content.width() < 1f) {
            content.right = content.left + 1f;
        }
        if (content.height() < 1f) {
            content.bottom = content.top + 1f;
        }
    }

    private void calculateYAxis(YAxis axis) {
        float[] range = dataYRange(axis.getAxisDependency());
        float spaceBottom = axis.getSpaceBottom() / 100f;
        float spaceTop = axis.getSpaceTop() / 100f;
        if (startsAtZero()) {
            // Bars grow from 0: no extra room on the side of 0.
            if (range[0] >= 0f) {
                spaceBottom = 0f;
            }
            if (range[1] <= 0f) {
                spaceTop = 0f;
            }
        }
        axis.calculate(range[0], range[1], spaceBottom, spaceTop);
    }

    /** true when the data is drawn from 0 (bars), so the y range always includes 0. */
    protected boolean startsAtZero() {
        return false;
    }

    /** Height of the x labels, taking their rotation into account. */
    private float xLabelHeight() {
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        float width = textPaint.measureText(xAxis.getLongestLabel());
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        return (float) (Math.abs(width * Math.sin(angle)) + Math.abs(height * Math.cos(angle)));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (drawGridBackground) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(gridBackgroundColor);
            canvas.drawRect(content, fillPaint);
        }
        drawGrid(canvas);

        int saved = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        Highlight highlight = getHighlighted();
        if (highlight != null) {
            Entry entry = getEntryForHighlight(highlight);
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
            if (entry != null && set != null) {
                // The marker follows the value where it is drawn now.
                highlight.setDraw(pixelX(entry.getX()), pixelY(entry.getY() * getPhaseY(), set.getAxisDependency()));
                drawHighlight(canvas, highlight);
            }
        }
        canvas.restoreToCount(saved);

        drawAxisLines(canvas);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        drawXLabels(canvas);
        drawYLabels(canvas, axisLeft);
        drawYLabels(canvas, axisRight);
        drawValues(canvas);

        if (drawBorders) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            linePaint.setColor(borderColor);
            linePaint.setStrokeWidth(dp(borderWidth));
            canvas.drawRect(content, linePaint);
        }
    }

    private void applyGridStyle(AxisBase axis) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(axis.getGridColor());
        linePaint.setStrokeWidth(dp(axis.getGridLineWidth()));
        float[] dash = axis.getGridDashLengths();
        linePaint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, dp(axis.getGridDashPhase())));
    }

    private void drawGrid(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            applyGridStyle(xAxis);
            for (float value : xAxis.getLabelValues()) {
                float x = pixelX(value);
                if (x < content.left - 0.5f || x > content.right + 0.5f) {
                    continue;
                }
                linePath.reset();
                linePath.moveTo(x, content.top);
                linePath.lineTo(x, content.bottom);
                canvas.drawPath(linePath, linePaint);
            }
        }
        drawHorizontalGrid(canvas, axisLeft);
        drawHorizontalGrid(canvas, axisRight);
        linePaint.setPathEffect(null);
    }

    private void drawHorizontalGrid(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        applyGridStyle(axis);
        for (float value : axis.getLabelValues()) {
            float y = pixelY(value, axis.getAxisDependency());
            if (y < content.top - 0.5f || y > content.bottom + 0.5f) {
                continue;
            }
            linePath.reset();
            linePath.moveTo(content.left, y);
            linePath.lineTo(content.right, y);
            canvas.drawPath(linePath, linePaint);
        }
    }

    private void drawAxisLines(Canvas canvas) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(null);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            linePaint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            XAxis.XAxisPosition position = xAxis.getPosition();
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE
                    || position == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawLine(content.left, content.top, content.right, content.top, linePaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTTOM_INSIDE
                    || position == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisLeft.getAxisLineColor());
            linePaint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisRight.getAxisLineColor());
            linePaint.setStrokeWidth(dp(axisRight.getAxisLineWidth()));
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        List<LimitLine> lines = axis.getLimitLines();
        for (LimitLine line : lines) {
            if (line == null || !line.isEnabled()) {
                continue;
            }
            float y = pixelY(line.getLimit(), axis.getAxisDependency());
            if (y < content.top - 0.5f || y > content.bottom + 0.5f) {
                continue;
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(dp(line.getLineWidth()));
            float[] dash = line.getDashLengths();
            linePaint.setPathEffect(dash == null ? null
                    : new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, dp(line.getDashPhase())));
            linePath.reset();
            linePath.moveTo(content.left, y);
            linePath.lineTo(content.right, y);
            canvas.drawPath(linePath, linePaint);
            linePaint.setPathEffect(null);
            String label = line.getLabel();
            if (label != null && !label.isEmpty()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setTextSize(dp(line.getTextSize()));
                textPaint.setColor(line.getTextColor());
                canvas.drawText(label, content.right - dp(4), y - dp(line.getLineWidth()) / 2f - dp(3), textPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        XAxis.XAxisPosition position = xAxis.getPosition();
        float angle = xAxis.getLabelRotationAngle();
        for (float value : xAxis.getLabelValues()) {
            float x = pixelX(value);
            if (x < content.left - 1f || x > content.right + 1f) {
                continue;
            }
            String label = xAxis.getFormattedLabel(value);
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                drawRotated(canvas, label, x, content.bottom + dp(5), -fm.ascent, angle);
            }
            if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                drawRotated(canvas, label, x, content.bottom - dp(5) - (fm.descent - fm.ascent), -fm.ascent, angle);
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                drawRotated(canvas, label, x, content.top - dp(5) - (fm.descent - fm.ascent), -fm.ascent, angle);
            }
            if (position == XAxis.XAxisPosition.TOP_INSIDE) {
                drawRotated(canvas, label, x, content.top + dp(5), -fm.ascent, angle);
            }
        }
    }

    /** Draws a label whose top centre is at (x, top), turned about that point. */
    private void drawRotated(Canvas canvas, String label, float x, float top, float ascent, float angle) {
        if (angle == 0f) {
            canvas.drawText(label, x, top + ascent, textPaint);
            return;
        }
        int saved = canvas.save();
        canvas.rotate(angle, x, top);
        canvas.drawText(label, x, top + ascent, textPaint);
        canvas.restoreToCount(saved);
    }

    private void drawYLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? content.left - dp(5) : content.right + dp(5);
        for (float value : axis.getLabelValues()) {
            float y = pixelY(value, axis.getAxisDependency());
            if (y < content.top - 1f || y > content.bottom + 1f) {
                continue;
            }
            canvas.drawText(axis.getFormattedLabel(value), x, y + baselineShift, textPaint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!content.contains(x, y)) {
            return null;
        }
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null) {
                    continue;
                }
                float px = pixelX(e.getX());
                float py = pixelY(e.getY() * getPhaseY(), set.getAxisDependency());
                float dx = Math.abs(px - x);
                float dy = Math.abs(py - y);
                if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s);
                    best.setDraw(px, py);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e != null && e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }
}
