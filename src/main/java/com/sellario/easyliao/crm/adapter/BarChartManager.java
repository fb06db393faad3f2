/*
 * Wraps one MPAndroidChart BarChart, styling it in the constructor and then filling it through
 * four showBarChart overloads: one series placed by index, one series with explicit x values,
 * grouped series from nested lists, and grouped series from a map with category names on the x
 * axis. The constructor copies the chart's axes into fields that the other methods then change.
 * initBarChart restyles the chart again at the start of the second and third overloads. The
 * setters for axis ranges, limit lines, description and marker each change the chart and call
 * invalidate so it redraws.
 */
package com.sellario.easyliao.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.sellario.easyliao.crm.model.ArrBean;
import com.sellario.easyliao.view.LineChartMarkView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 柱状图
 */
public class BarChartManager {

    /**
     * Chart handed to the constructor; every method draws into this one instance.
     */
    private BarChart barChart;
    private XAxis xAxis;                //X轴
    private YAxis leftAxis;             //左侧Y轴
    private YAxis rightAxis;            //右侧Y轴
    private Legend legend;              //图例
    private LimitLine limitLine;        //限制线

    /**
     * 初始化操作，在构造函数中调用，等同直接写一个init函数。效果相当
     **/
    public BarChartManager(BarChart barChart) {
        // The axis fields are filled here and again inside initBarChart from its parameter; both
        // refer to the same chart when called from this class.
        this.barChart = barChart;
        leftAxis = barChart.getAxisLeft();
        rightAxis = barChart.getAxisRight();
        xAxis = barChart.getXAxis();
        initBarChart(barChart);
    }

    /**
     * 初始化BarChart图表
     */
    private void initBarChart(BarChart mBarChart) {
        /** 图表基本设置 */
        mBarChart.setDrawGridBackground(false);                         //不显示图表网格
        mBarChart.setBackgroundColor(Color.WHITE);                      //背景
        mBarChart.setDrawBorders(false);                                  //去除边框
        mBarChart.setDoubleTapToZoomEnabled(false);                       //双击不可以放大缩小
        mBarChart.setExtraLeftOffset(13);                           // 左边X轴的第一个字多出去宽度
        mBarChart.setExtraRightOffset(13);                          // 右边X轴的第一个字多出去宽度

        //描述
        Description description = new Description();
        description.setEnabled(false);
        mBarChart.setDescription(description);

        xAxis = mBarChart.getXAxis();
        leftAxis = mBarChart.getAxisLeft();
        rightAxis = mBarChart.getAxisRight();

        /** X轴设置 */
        xAxis.setDrawGridLines(false);               //不显示网格线
        leftAxis.setDrawGridLines(true);             //左侧纵向网格线显示
        rightAxis.setDrawGridLines(false);

        // 设置网格线样式--虚线
        leftAxis.enableGridDashedLine(10F, 10F, 0F);

        /*--------------------右侧纵向间隔被设置不显示-----------------------*/
        rightAxis.setEnabled(true);
        // Enabled but drawn in white on the white background, so the right axis keeps its room on
        // the chart while its line and labels stay invisible.
        rightAxis.setAxisLineColor(Color.WHITE);
        rightAxis.setTextColor(Color.WHITE);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);     //X轴显示在底部
        // Minimum 0 matches the index-based overloads, whose first entry sits at x = 0;
        // granularity 1 keeps labels on whole steps when zooming.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(10);             //X轴标签倾斜角度10°

        /** Y轴设置 */
        leftAxis.setAxisMinimum(0f);
        rightAxis.setAxisMinimum(0f);

        /** 底部图例 */
        legend = mBarChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(9f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(true); // 显示图例
    }

    /**
     * 初始化BarDataSet，从而可以选择属性并进行初始化
     */
    private void initBarDataSet(BarDataSet barDataSet, int color) {
        //颜色主题
        barDataSet.setColor(color);
        // Styling shared by the first and fourth overloads: a 7-unit legend circle and no value
        // text above the bars; the second and third overloads style their sets inline instead.
        barDataSet.setFormLineWidth(1f);
        barDataSet.setFormSize(7f);
        barDataSet.setDrawValues(false);
    }

    /**
     * 最基本的方法
     *
     * @param mlistY 使用
     */
    public void showBarChart(List<ArrBean> mlistY, String objString, int color) {
        // Entry x is the list index, so item 0 is drawn at x = 0; getValue() must be non-null
        // because floatValue() is called on it. This overload does not rerun initBarChart.
        List<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < mlistY.size(); i++) {
            barEntries.add(new BarEntry(i, mlistY.get(i).getValue().floatValue()));
        }
        
        BarDataSet barDataSet = new BarDataSet(barEntries, objString);
        initBarDataSet(barDataSet, color);
        BarData barData = new BarData(barDataSet);
        barChart.setData(barData);
    }


    public void showBarChart(List<Float> xAxisValues, List<Float> yAxisValues,
                             String label, int color) {

        // Restyles the chart before each fill, resetting axis minimums and the legend; axis
        // maximums, value formatters and limit lines set earlier stay in place.
        initBarChart(barChart);
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < xAxisValues.size(); i++) {
            // Pairs x and y by index: yAxisValues needs at least as many items as xAxisValues, and
            // extra y values are ignored.
            BarEntry entry = new BarEntry(xAxisValues.get(i), yAxisValues.get(i));
            barEntries.add(entry);
        }

        // 每一个BarDataSet代表一类柱状图
        BarDataSet barDataSet = new BarDataSet(barEntries, label);
        barDataSet.setColor(color);

        barDataSet.setValueTextSize(9f);

        barDataSet.setFormLineWidth(1f); //标签线宽
        barDataSet.setFormSize(15.f);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        BarData data = new BarData(dataSets);

        // Requests one label fewer than there are x values, without forcing the count: 5 values
        // request 4 labels.
        xAxis.setLabelCount(xAxisValues.size() - 1, false);

        barChart.setData(data);
    }


    public void showBarChart(List<Float> xAxisValues, List<List<Float>> yAxisValue,
                             List<String> labels, List<Integer> color) {
        initBarChart(barChart);

        //所有柱状图的数据
        BarData barData = new BarData();

        //每一类柱状图的数据
        for (int i = 0; i < yAxisValue.size(); i++) {
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            //每一类柱状图的数据点
            for (int j = 0; j < yAxisValue.get(i).size(); j++) {
                // Within each series, entry j sits at x = j before groupBars moves it into group
                // j.
                BarEntry entry = new BarEntry(j, yAxisValue.get(i).get(j));
                barEntries.add(entry);
            }

            // labels and color are indexed by series, so each needs at least yAxisValue.size()
            // items.
            BarDataSet barDataSet = new BarDataSet(barEntries, labels.get(i));
            barDataSet.setColor(color.get(i));
            //设置柱状图数字颜色
            barDataSet.setValueTextColor(color.get(i));
            barDataSet.setValueTextSize(10f);

            //左边显示Y坐标系参考表
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            barData.addDataSet(barDataSet);
        }

        int groupCount = yAxisValue.size();

        float groupSpace = 0.12f;
        // Sizes bars so each group spans exactly one x unit: with 2 series, barSpace = 0.88 / 2 /
        // 10 = 0.044 and barWidth = 0.396, so 2 × (0.396 + 0.044) + 0.12 = 1.0.
        double barSpace = 0.88 / groupCount / 10d;
        float barWidth = (float) (barSpace * 9d);

        xAxis.setLabelCount(yAxisValue.size() - 1, false);
        //设置柱子百宽度
        barData.setBarWidth(barWidth);
        //设置间距
        barData.groupBars(0, groupSpace, (float) barSpace);
        //设置数据
        barChart.setData(barData);
    }

    public void showBarChart(List<String> mValue, LinkedHashMap<String, List<Float>> yValue,
                             @ColorRes List<Integer> colours) {

        //多类型柱状图
        List<IBarDataSet> dataSets = new ArrayList<>();
        int step = 0;
        // LinkedHashMap iterates in insertion order, so step pairs each series with the colour at
        // the same position; colours needs at least yValue.size() items.
        for (Map.Entry<String, List<Float>> entry : yValue.entrySet()) {
            String name = entry.getKey();
            List<Float> listY = entry.getValue();
            List<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < listY.size(); i++) {
                barEntries.add(new BarEntry(i, listY.get(i)));
            }
            BarDataSet barDataSet = new BarDataSet(barEntries, name);
            initBarDataSet(barDataSet, colours.get(step));

            dataSets.add(barDataSet);
            step++;
        }

        // The formatter, axis maximum and centred labels set in this overload stay on the chart
        // for later calls, because initBarChart resets none of them.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                //value是从0开始
                int index = (int) Math.abs(value) % mValue.size();
                return mValue.get(index);
            }
        });

        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates toward zero, so 2.7 is labelled "2".
                return "" + (int) value;
            }
        });

        BarData data = new BarData(dataSets);
        /*-------------设置---一个X轴上的间距--------------*/
        float groupSpace = 0.3f;
        // Width 0.7 is shared among the series with no gap between bars: 2 series give 0.35 each,
        // and 2 × 0.35 + 0.3 = 1.0 per group.
        data.setBarWidth((1f - groupSpace) / yValue.size());
        data.groupBars(0f, groupSpace, 0f);

        barChart.setData(data);

        // Group i spans [i, i + 1), so the axis ends after the last group, and one label a group
        // sits under the middle of its group.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(data.getGroupWidth(groupSpace, 0f) * mValue.size());
        xAxis.setLabelCount(mValue.size(), false);
        xAxis.setCenterAxisLabels(true);
    }

    /**
     * 设置X轴的显示
     */
    public void setXAxis(float max, float min, int labelCount) {
        // A fixed range replaces the automatic one and stays until it is set again.
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        xAxis.setLabelCount(labelCount, false);
        barChart.invalidate();
    }

    /**
     * 设置Y轴值
     */
    public void setLeftYAxis(float max, float min, int labelCount) {
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labelCount, false);
        barChart.invalidate();
    }

    /**
     * 设置高限制线
     */
    public void setHightLimitLine(float high, String name, int color) {
        // A null name falls back to a default label; each call adds another line to the left axis,
        // and nothing in this class removes them.
        if (name == null) {
            name = "高限制线";
        }
        LimitLine hightLimit = new LimitLine(high, name);
        hightLimit.setLineWidth(4f);
        hightLimit.setTextSize(10f);
        hightLimit.setLineColor(color);
        hightLimit.setTextColor(color);
        leftAxis.addLimitLine(hightLimit);
        barChart.invalidate();
    }

    /**
     * 设置低限制线
     */
    public void setLowLimitLine(int low, String name) {
        if (name == null) {
            name = "低限制线";
        }
        // Unlike the high line, no colour is set here, so the library's default line and text
        // colours apply.
        LimitLine hightLimit = new LimitLine(low, name);
        hightLimit.setLineWidth(4f);
        hightLimit.setTextSize(10f);
        leftAxis.addLimitLine(hightLimit);
        barChart.invalidate();
    }

    /**
     * 设置描述信息
     */
    public void setDescription(String str) {
        // A new Description is enabled by default, so this shows text where initBarChart had
        // installed a disabled one.
        Description description = new Description();
        description.setText(str);
        barChart.setDescription(description);
        barChart.invalidate();
    }

    /**
     * 设置点击显示标记
     */
    public void setMarkerView(Context context) {
        // The marker takes the x formatter current at call time, so call this after the map-based
        // overload if the marker should show category names.
        LineChartMarkView mv = new LineChartMarkView(context, xAxis.getValueFormatter());
        mv.setChartView(barChart);
        barChart.setMarker(mv);
        barChart.invalidate();
    }
}
