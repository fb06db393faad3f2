/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * A line chart: each data set is a line through its entries (in x order), with circles at the
 * points and, if asked, the area below filled.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws line data straight onto the canvas, where the library's line chart hands drawing to a
 * separate renderer. Each draw copies a set's entries and sorts the copy by x instead of assuming
 * the set is already sorted.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The entries of a set in x order, cut to the part shown by an x animation. */
    private List<Entry> drawnEntries(ILineDataSet set) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e != null) {
                entries.add(e);
            }
        }
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
        int count = (int) Math.ceil(entries.size() * getPhaseX());
        return entries.subList(0, Math.max(0, Math.min(entries.size(), count)));
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            List<Entry> entries = drawnEntries(set);
            if (entries.isEmpty()) {
                continue;
            }
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                xs[i] = pixelX(entries.get(i).getX());
                ys[i] = pixelY(entries.get(i).getY() * getPhaseY(), set.getAxisDependency());
            }
            buildPath(set, xs, ys);

            if (set.isDrawFilledEnabled() && xs.length > 1) {
                Path fill = new Path(path);
                // The fill always reaches down to the axis minimum here. The library's default
                // fill formatter fills to zero when the data crosses zero, and to the axis maximum
                // when all the data is negative.
                float bottom = pixelY(getAxis(set.getAxisDependency()).getAxisMinimum(), set.getAxisDependency());
                fill.lineTo(xs[xs.length - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, fillPaint);
            }

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, linePaint);

            if (set.isDrawCirclesEnabled()) {
                float radius = dp(set.getCircleRadius());
                float hole = dp(set.getCircleHoleRadius());
                fillPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < xs.length; i++) {
                    fillPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(xs[i], ys[i], radius, fillPaint);
                    if (set.isDrawCircleHoleEnabled() && hole > 0f && hole < radius) {
                        fillPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(xs[i], ys[i], hole, fillPaint);
                    }
                }
            }
        }
    }

    private void buildPath(ILineDataSet set, float[] xs, float[] ys) {
        path.reset();
        path.moveTo(xs[0], ys[0]);
        LineDataSet.Mode mode = set.getMode();
        for (int i = 1; i < xs.length; i++) {
            float px = xs[i - 1];
            float py = ys[i - 1];
            float x = xs[i];
            float y = ys[i];
            switch (mode) {
                case STEPPED:
                    path.lineTo(x, py);
                    path.lineTo(x, y);
                    break;
                case HORIZONTAL_BEZIER: {
                    float mid = (px + x) / 2f;
                    path.cubicTo(mid, py, mid, y, x, y);
                    break;
                }
                case CUBIC_BEZIER: {
                    // Control points follow the slope through the neighbouring points.
                    float intensity = set.getCubicIntensity();
                    float prevX = i >= 2 ? xs[i - 2] : px;
                    float prevY = i >= 2 ? ys[i - 2] : py;
                    float nextX = i + 1 < xs.length ? xs[i + 1] : x;
                    float nextY = i + 1 < ys.length ? ys[i + 1] : y;
                    path.cubicTo(px + (x - prevX) * intensity, py + (y - prevY) * intensity,
                            x - (nextX - px) * intensity, y - (nextY - py) * intensity, x, y);
                    break;
                }
                case LINEAR:
                default:
                    path.lineTo(x, y);
                    break;
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled()) {
                continue;
            }
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getValueTextColor());
            float lift = dp(set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + dp(4);
            for (Entry e : drawnEntries(set)) {
                float x = pixelX(e.getX());
                float y = pixelY(e.getY() * getPhaseY(), set.getAxisDependency());
                if (x < content.left || x > content.right || y < content.top || y > content.bottom) {
                    continue;
                }
                canvas.drawText(formatValue(e.getY()), x, y - lift, textPaint);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight) {
        ILineDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        int color = set != null ? set.getHighLightColor() : Color.GRAY;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(null);
        linePaint.setColor(color);
        // The highlight lines are always 1dp wide and both are drawn. The library takes the set's
        // highlight line width and dash effect, and lets the vertical or horizontal line be turned
        // off.
        linePaint.setStrokeWidth(dp(1));
        canvas.drawLine(highlight.getDrawX(), content.top, highlight.getDrawX(), content.bottom, linePaint);
        canvas.drawLine(content.left, highlight.getDrawY(), content.right, highlight.getDrawY(), linePaint);
    }
}
