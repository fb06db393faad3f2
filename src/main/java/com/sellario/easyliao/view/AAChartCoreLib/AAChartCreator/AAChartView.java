package com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the first series of an AAChartModel natively. Only the funnel type is drawn (the one
 * the app uses): one layer per point from top to bottom, its width in proportion to its value
 * (the largest value spans the width), coloured in turn from the colour theme.
 */
public class AAChartView extends View {

    private static final int[] DEFAULT_COLORS = {0xFF5165FA, 0xFF01C3FB, 0xFF2BEADA, 0xFFF6923A};

    private AAChartModel model;
    private final List<String> labels = new ArrayList<>();
    private final List<Float> values = new ArrayList<>();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final DecimalFormat format = new DecimalFormat("###,###,##0.##");

    public AAChartView(Context context) {
        super(context);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        model = chartModel;
        labels.clear();
        values.clear();
        if (chartModel != null && chartModel.series != null && chartModel.series.length > 0
                && chartModel.series[0].data != null) {
            for (Object point : chartModel.series[0].data) {
                addPoint(point);
            }
        }
        invalidate();
    }

    private void addPoint(Object point) {
        Object label = null;
        Object value = point;
        if (point instanceof List && ((List<?>) point).size() >= 2) {
            label = ((List<?>) point).get(0);
            value = ((List<?>) point).get(1);
        } else if (point instanceof Object[] && ((Object[]) point).length >= 2) {
            label = ((Object[]) point)[0];
            value = ((Object[]) point)[1];
        }
        labels.add(label != null ? String.valueOf(label) : "");
        values.add(value instanceof Number ? ((Number) value).floatValue() : 0f);
    }

    /** Labels of the points drawn, top to bottom. */
    public List<String> getLabels() {
        return labels;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int color(int index) {
        if (model != null && model.colorsTheme != null && model.colorsTheme.length > 0) {
            try {
                return Color.parseColor(model.colorsTheme[index % model.colorsTheme.length]);
            } catch (IllegalArgumentException ignored) {
                // falls back to the default colours
            }
        }
        return DEFAULT_COLORS[index % DEFAULT_COLORS.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model == null) {
            return;
        }
        if (model.backgroundColor != null) {
            try {
                canvas.drawColor(Color.parseColor(model.backgroundColor));
            } catch (IllegalArgumentException ignored) {
                // no background
            }
        }
        if (values.isEmpty()) {
            return;
        }
        float max = 0f;
        for (float v : values) {
            max = Math.max(max, v);
        }
        text.setTextSize(dp(11));
        float legendHeight = model.legendEnabled ? dp(22) : 0f;
        float left = getPaddingLeft() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(8) - legendHeight;
        float centre = (left + right) / 2f;
        float layerHeight = (bottom - top) / values.size();
        for (int i = 0; i < values.size(); i++) {
            float halfTop = max > 0 ? (right - left) / 2f * values.get(i) / max : 0f;
            float next = i + 1 < values.size() ? values.get(i + 1) : values.get(i) / 2f;
            float halfBottom = max > 0 ? (right - left) / 2f * Math.min(next, values.get(i)) / max : 0f;
            float y0 = top + i * layerHeight;
            float y1 = y0 + layerHeight - dp(2);
            path.reset();
            path.moveTo(centre - halfTop, y0);
            path.lineTo(centre + halfTop, y0);
            path.lineTo(centre + halfBottom, y1);
            path.lineTo(centre - halfBottom, y1);
            path.close();
            fill.setColor(color(i));
            canvas.drawPath(path, fill);
            if (model.dataLabelsEnabled) {
                text.setColor(Color.DKGRAY);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labels.get(i) + " " + format.format(values.get(i)), centre,
                        (y0 + y1) / 2f + dp(4), text);
            }
        }
        if (model.legendEnabled) {
            text.setColor(Color.DKGRAY);
            text.setTextAlign(Paint.Align.LEFT);
            float x = left;
            float y = getHeight() - getPaddingBottom() - dp(8);
            for (int i = 0; i < labels.size(); i++) {
                fill.setColor(color(i));
                canvas.drawCircle(x + dp(4), y - dp(4), dp(4), fill);
                x += dp(12);
                canvas.drawText(labels.get(i), x, y, text);
                x += text.measureText(labels.get(i)) + dp(10);
            }
        }
    }
}
