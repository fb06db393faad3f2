package com.sellario.easyliao.view

import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.sellario.easyliao.R

import java.text.DecimalFormat

/**
 * Tooltip of a tapped point or bar of the CRM charts: the x label (through the chart's x axis
 * formatter) and the value, drawn centred above the point.
 */
class LineChartMarkView(context: Context, private val xAxisValueFormatter: IAxisValueFormatter) :
    MarkerView(context, R.layout.layout_markview) {

    private val tvDate: TextView = findViewById(R.id.tv_mark_date)
    private val tvValue: TextView = findViewById(R.id.tv_mark_value)
    private val df = DecimalFormat("###,###,##0.##")

    override fun refreshContent(e: Entry, highlight: Highlight?) {
        tvDate.text = xAxisValueFormatter.getFormattedValue(e.x, null)
        tvValue.text = df.format(e.y.toDouble())
        super.refreshContent(e, highlight)
        setOffset(-(width / 2f), -height.toFloat())
    }
}
