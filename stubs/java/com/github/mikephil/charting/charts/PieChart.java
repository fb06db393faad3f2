/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * A pie chart: one slice per entry of the data set, in the set's colours, clockwise from the
 * rotation angle; an optional hole with a centre text; slice labels and values on the slices.
 * A tapped slice moves out. The pie cannot be turned by touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 10f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.##");
    private final DecimalFormat percentFormat = new DecimalFormat("###,###,##0.0");

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true shows each slice's share in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Radius of the see-through ring round the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** Opacity of the ring round the hole, 0 to 255. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Text in the hole; lines are split at '\n'. */
    public void setCenterText(CharSequence text) {
        centerText = text != null ? text : "";
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** true writes each entry's label on its slice. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** Slice label size in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock (270 is 12 o'clock). */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Kept for the callers; this stand-in never turns the pie by touch. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    private IPieDataSet dataSet() {
        return mData != null ? mData.getDataSet() : null;
    }

    private float total() {
        IPieDataSet set = dataSet();
        float sum = 0f;
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                if (e != null && e.getValue() > 0f) {
                    sum += e.getValue();
                }
            }
        }
        return sum;
    }

    private float radius() {
        IPieDataSet set = dataSet();
        float shift = set != null ? dp(set.getSelectionShift()) : 0f;
        return Math.max(1f, Math.min(content.width(), content.height()) / 2f - shift);
    }

    /** Sweep in degrees of a slice value. */
    private float sweep(float value, float total) {
        if (value <= 0f || total <= 0f) {
            return 0f;
        }
        return value / total * 360f * getPhaseX() * getPhaseY();
    }

    @Override
    protected void calculateOffsets(RectF legendRoom) {
        float left = getPaddingLeft() + legendRoom.left + getExtraLeft() + dp(5);
        float top = getPaddingTop() + legendRoom.top + getExtraTop() + dp(5);
        float right = getWidth() - getPaddingRight() - legendRoom.right - getExtraRight() - dp(5);
        float bottom = getHeight() - getPaddingBottom() - legendRoom.bottom - getExtraBottom() - dp(5);
        content.set(left, top, Math.max(left + 1f, right), Math.max(top + 1f, bottom));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        IPieDataSet set = dataSet();
        float total = total();
        if (set == null || total <= 0f) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        float r = radius();
        float shift = dp(set.getSelectionShift());
        Highlight highlight = getHighlighted();
        int highlightedIndex = highlight != null ? (int) highlight.getX() : -1;

        slicePaint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e != null ? sweep(e.getValue(), total) : 0f;
            if (sweep <= 0f) {
                continue;
            }
            float dx = 0f;
            float dy = 0f;
            if (i == highlightedIndex) {
                double mid = Math.toRadians(angle + sweep / 2f);
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
                highlight.setDraw(cx + (float) Math.cos(mid) * r, cy + (float) Math.sin(mid) * r);
            }
            oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        // Slice space is drawn here as lines from the centre, in the hole colour, along each
        // slice's starting edge, out to the radius plus the selection shift. MPAndroidChart
        // instead narrows each slice's angles, so its gaps stay see-through and show what lies
        // behind the chart.
        if (set.getSliceSpace() > 0f) {
            slicePaint.setStyle(Paint.Style.STROKE);
            slicePaint.setStrokeWidth(dp(set.getSliceSpace()));
            slicePaint.setColor(holeColor);
            angle = rotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                float sweep = e != null ? sweep(e.getValue(), total) : 0f;
                if (sweep <= 0f) {
                    continue;
                }
                double rad = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(rad) * (r + shift), cy + (float) Math.sin(rad) * (r + shift), slicePaint);
                angle += sweep;
            }
            slicePaint.setStyle(Paint.Style.FILL);
        }

        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                slicePaint.setColor(transparentCircleColor);
                slicePaint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, slicePaint);
                slicePaint.setAlpha(255);
            }
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, slicePaint);
            drawCenterText(canvas, cx, cy);
        }

        drawSliceTexts(canvas, set, total, cx, cy, r);
    }

    private void drawCenterText(Canvas canvas, float cx, float cy) {
        if (!drawCenterText || centerText.length() == 0) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(centerTextSize));
        textPaint.setColor(centerTextColor);
        String[] lines = centerText.toString().split("\n");
        float lineHeight = textPaint.getFontSpacing();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float first = cy - (lines.length - 1) * lineHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, first + i * lineHeight, textPaint);
        }
    }

    private void drawSliceTexts(Canvas canvas, IPieDataSet set, float total, float cx, float cy, float r) {
        boolean values = set.isDrawValuesEnabled();
        if (!drawEntryLabels && !values) {
            return;
        }
        float labelRadius = drawHole ? r * (1f + holeRadius / 100f) / 2f : r * 0.6f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e != null ? sweep(e.getValue(), total) : 0f;
            if (sweep <= 0f) {
                continue;
            }
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * labelRadius;
            float y = cy + (float) Math.sin(mid) * labelRadius;
            boolean label = drawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty();
            if (label) {
                textPaint.setTextSize(dp(entryLabelTextSize));
                textPaint.setColor(entryLabelColor);
                canvas.drawText(e.getLabel(), x, values ? y : y + textPaint.getTextSize() / 3f, textPaint);
            }
            if (values) {
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setColor(set.getValueTextColor());
                String text = usePercentValues
                        ? percentFormat.format(e.getValue() / total * 100f) + " %"
                        : valueFormat.format(e.getValue());
                float valueY = label ? y + textPaint.getFontSpacing() : y + textPaint.getTextSize() / 3f;
                canvas.drawText(text, x, valueY, textPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        IPieDataSet set = dataSet();
        float total = total();
        if (set == null || total <= 0f) {
            return null;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        float r = radius();
        float dx = x - cx;
        float dy = y - cy;
        if (Math.sqrt(dx * dx + dy * dy) > r) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e != null ? sweep(e.getValue(), total) : 0f;
            if (sweep <= 0f) {
                continue;
            }
            if (relative >= start && relative < start + sweep) {
                Highlight h = new Highlight(i, e.getValue(), 0);
                double mid = Math.toRadians(rotationAngle + start + sweep / 2f);
                h.setDraw(cx + (float) Math.cos(mid) * r, cy + (float) Math.sin(mid) * r);
                return h;
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        IPieDataSet set = dataSet();
        int index = (int) highlight.getX();
        if (set == null || index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        return set.getEntryForIndex(index);
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        IPieDataSet set = dataSet();
        if (set == null) {
            return;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            labels.add(e.getLabel() != null ? e.getLabel() : "");
            colors.add(set.getColor(i));
        }
    }
}
