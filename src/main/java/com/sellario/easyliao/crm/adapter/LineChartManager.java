package com.sellario.easyliao.crm.adapter;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sellario.easyliao.view.LineChartMarkView;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 */
public class LineChartManager {

    private LineChart lineChart;
    private XAxis xAxis;                //X轴
    private YAxis leftAxis;             //左侧Y轴
    private YAxis rightAxis;            //右侧Y轴
    private Legend legend;              //图例

    public LineChartManager(LineChart lineChart) {
        this.lineChart = lineChart;
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
        initLineChart();
    }

    /**
     * 初始化LineChart图表
     */
    private void initLineChart() {
        lineChart.setDrawGridBackground(false);
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawBorders(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setExtraLeftOffset(13);
        lineChart.setExtraRightOffset(13);

        Description description = new Description();
        description.setEnabled(false);
        lineChart.setDescription(description);

        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10F, 10F, 0F);
        leftAxis.setAxisMinimum(0f);
        // the right axis takes no room: nothing is drawn against it
        rightAxis.setEnabled(false);

        legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(9f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(true);
    }

    /**
     * X轴范围与标签个数
     */
    public void setXAxisData(float min, float max, int labelCount) {
        xAxis.setAxisMinimum(min);
        xAxis.setAxisMaximum(max);
        xAxis.setLabelCount(labelCount, false);
        lineChart.invalidate();
    }

    /**
     * X轴标签：x 值 i 显示 labels 的第 i 个
     */
    public void setXAxisData(final List<String> labels, int labelCount) {
        xAxis.setLabelCount(labelCount, false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (labels.isEmpty()) {
                    return "";
                }
                int index = (int) Math.abs(value) % labels.size();
                return labels.get(index);
            }
        });
        lineChart.invalidate();
    }

    /**
     * Y轴范围与标签个数
     */
    public void setYAxisData(float max, float min, int labelCount) {
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labelCount, false);
        lineChart.invalidate();
    }

    /**
     * 多条折线：values 的第 i 条以 names 的第 i 个为名、colors 的第 i 个为颜色，x 为下标
     */
    public void showMultiNormalLineChart(List<List<Float>> values, List<String> names, List<Integer> colors) {
        List<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            for (int j = 0; j < values.get(i).size(); j++) {
                entries.add(new Entry(j, values.get(i).get(j)));
            }
            LineDataSet dataSet = new LineDataSet(entries, names.get(i));
            int color = colors.get(i % colors.size());
            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            dataSet.setLineWidth(1.5f);
            dataSet.setCircleRadius(3f);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawValues(false);
            dataSet.setFormSize(7f);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(dataSet);
        }
        lineChart.setData(new LineData(dataSets));
        lineChart.invalidate();
    }

    /**
     * 设置点击显示标记（在设置X轴标签之后调用）
     */
    public void setMarkerView(Context context) {
        LineChartMarkView mv = new LineChartMarkView(context, xAxis.getValueFormatter());
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
        lineChart.invalidate();
    }
}
