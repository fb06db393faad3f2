/*
 * Renders a list of CRM board beans as cards, one per RecyclerView row, each able to show its data
 * as a number grid, pie, line, bar or funnel chart. On bind, each chart entry in the bean's data
 * is turned from its untyped form into typed beans through a Gson round trip and, when it has
 * data, drawn into its own view. Only the view named by the bean's defaultChart is then left
 * visible. A popup on each card's icon offers the chart types that the bean's chartName allows.
 * Picking one swaps the visible view at once and posts the new type through updateType, while
 * number grids use MySixAdapter for up to six entries and MyAdapter, which collapses and expands
 * through the holder's tag flag, for longer lists.
 */
package com.sellario.easyliao.crm.adapter

import android.content.Context
import android.graphics.Color
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.zhouwei.library.CustomPopWindow
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.crm.fragment.CRMFragment
import com.sellario.easyliao.crm.model.CRMDataBean
import com.sellario.easyliao.crm.model.DataInfo
import com.sellario.easyliao.crm.model.LineBarBean
import com.sellario.easyliao.crm.model.PieFunnelBean
import com.sellario.easyliao.http.apis.CrmApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator.AAChartModel
import com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator.AAChartView
import com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator.AASeriesElement
import com.sellario.easyliao.view.MyToast

import java.util.Objects

/**
 * Takes the context used for inflation, colours and chart managers, and the list of beans;
 * getItemCount reports one card per bean.
 */
class MyChartAdapter(private val mContext: Context, private val functionBeans: ArrayList<CRMDataBean>?) :
    RecyclerView.Adapter<MyChartAdapter.ChartViewHolder>() {

    private var onclickListen: OnclickListen? = null
    /**
     * Holds the popup from the latest icon tap on any card. Each tap replaces it, and the option
     * listener dismisses whichever popup is stored here when an option is picked.
     */
    var popWindow: CustomPopWindow? = null
    //修改看板的图表类型
    private fun updateType(bean: CRMDataBean, type: String) {
        // Builds the body {boardId, type}, with boardId sent as a string, and posts it under the
        // stored company id. A successful reply is ignored. A failure only shows the error message
        // as a toast when there is one, so the card's visible chart, already switched by the
        // caller, stays switched.
        val jsonObject = JsonObject()
        jsonObject.addProperty("boardId", bean.boardId.toString())
        jsonObject.addProperty("type", type)
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        // The request is only built when a company id is stored; otherwise observable is null when
        // it reaches NetHelper.startNet.
        val observable = companyId?.let {
            ApiHelper.getApi(CrmApi::class.java)!!.updateBoardType(
                it, jsonObject
            )
        }
        NetHelper.startNet(observable, object : NetCallback<Objects>() {
            override fun onSuccess(t: Objects?) {}
            override fun onFailure(error: HttpError) {
                val message = error.message
                if (message != null) {
                    MyToast.showText(message)
                }
            }
        }, "DefaultChart")
    }


    /**
     * Inflates with the parent for layout params but with attachToRoot false, since RecyclerView
     * attaches the item view itself and rejects a holder whose view already has a parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartViewHolder {
        return ChartViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_crm_card, parent, false)
        )
    }

    /**
     * Works in three steps: fill the chart views from the bean's data, show the one view named by
     * defaultChart, then wire the popup and expand listeners. Holders are reused across positions,
     * so each step overwrites state from an earlier bind. Nothing happens when the bean list is
     * null.
     */
    override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {
        if (functionBeans != null) {
            val bean = functionBeans[position]
            // Serialising the bean and parsing it back gives a separate copy, and the chart data
            // is read from that copy, while title, defaultChart and chartName come from the
            // original bean.
            val crmDataBean = Gson().fromJson(Gson().toJson(bean), CRMDataBean::class.java)
            val chartDataList = crmDataBean.data
            //--------------------------------------------------数据填入-----------------------------------------
            holder.tvName!!.setText(bean.viewName)
            // Each entry's chartType picks which view it fills, and entries of any other type are
            // ignored. Entries of a repeated type are applied one after another over the same
            // view.
            for (i in 0 until chartDataList.size) {
                when (chartDataList[i].chartType) {
                    "num" -> {
                        // The holder's list is cleared before refilling because holders are
                        // recycled; without this a reused card would append its entries to the
                        // previous card's.
                        holder.dataList?.clear()
                        // Turning the untyped data back into JSON and parsing it as an array of
                        // DataInfo gives typed entries in their original order.
                        val jsonCard = Gson().toJson(chartDataList[i].data)
                        val cardData = Gson().fromJson(
                            jsonCard,
                            Array<DataInfo>::class.java
                        ).asList()
                        for (j in 0 until cardData.size) {
                            holder.dataList!!.add(cardData[j])
                        }
                        // A list of more than six entries gets a filler last entry, so nine
                        // entries give five full rows in the two-column grid. MyAdapter draws its
                        // last position as the logo block rather than values, so the filler's
                        // fields are never shown.
                        if (holder.dataList!!.size > 6) {
                            val emptyInfo = DataInfo()
                            emptyInfo.value = "0"
                            emptyInfo.name = "1"
                            emptyInfo.hbValue = "2"
                            emptyInfo.tbValue = "3"
                            holder.dataList!!.add(emptyInfo)
                        }
                        // Because the filler is only added to lists already above six, this test
                        // splits on the original size. Seven entries become eight and take
                        // MyAdapter with the expand row shown, while six or fewer take
                        // MySixAdapter. Both branches set a new two-column grid manager and a new
                        // adapter on every bind.
                        if (holder.dataList!!.size > 6) {
                            holder.drownLin!!.visibility = View.VISIBLE
                            val gridLayout = GridLayoutManager(mContext, 2)
                            holder.listOne?.layoutManager = gridLayout
                            // MyAdapter receives the holder's own list, not a copy, and the
                            // holder's current tag, so a recycled holder opens collapsed or
                            // expanded as it last was.
                            holder.listOne?.adapter =
                                MyAdapter(
                                    R.layout.item_crm_card_list,
                                    holder.dataList!!,
                                    holder.tag
                                )
                            holder.listOne?.adapter!!.notifyDataSetChanged()
                        } else {
                            // INVISIBLE, unlike GONE, keeps the expand row's space in the layout
                            // while hiding it for short grids.
                            holder.drownLin!!.visibility = View.INVISIBLE
                            val gridLayout = GridLayoutManager(mContext, 2)
                            holder.listOne?.layoutManager = gridLayout
                            holder.listOne?.adapter =
                                MySixAdapter(R.layout.item_crm_card_list, holder.dataList!!)
                            holder.listOne?.adapter!!.notifyDataSetChanged()
                        }
                    }
                    "pie" -> {
                        // Pie data is used only when it is neither null nor an empty string;
                        // otherwise this entry draws nothing.
                        if (chartDataList[i].data != null) {
                            if (chartDataList[i].data != "") {
                                val jsonPie = Gson().toJson(chartDataList[i].data)
                                val pieData = Gson().fromJson(
                                    jsonPie,
                                    Array<PieFunnelBean>::class.java
                                ).asList()
                                val pieDataName = ArrayList<String>()//标签
                                val value = ArrayList<Float>()
                                val color = ArrayList<Int>()
                                val piColor = ArrayList<Int>()
                                // Four fixed palette colours; the line and bar branches build the
                                // same four in the same order.
                                color.add(Color.parseColor("#5165FA"))
                                color.add(Color.parseColor("#01C3FB"))
                                color.add(Color.parseColor("#2BEADA"))
                                color.add(Color.parseColor("#F6923A"))
                                // The inner i shadows the outer entry index. Up to four slices get
                                // one colour each, with slice i taking palette entry i. With more
                                // slices, every slice appends the whole palette, so six slices
                                // give 24 colours: the four repeated six times in order.
                                for (i in pieData.indices) {
                                    pieDataName.add(pieData[i].label)
                                    value.add(pieData[i].value.toFloat())
                                    if (pieData.size <= 4) {
                                        piColor.add(color[i])
                                    } else {
                                        piColor.add(color[0])
                                        piColor.add(color[1])
                                        piColor.add(color[2])
                                        piColor.add(color[3])
                                    }
                                }
                                // A new PieChartManager wraps the holder's pie view on every bind.
                                val pcManager = PieChartManager(holder.chartPie)

                                // piColor is empty only when no slices were parsed, so the chart
                                // is set only when there is at least one slice.
                                if (piColor.size > 0) {
                                    pcManager.setPieChart(pieDataName, value, piColor)
                                }
                            }
                        }
                    }
                    "line" -> {
                        if (chartDataList[i].data != null) {
                            if (chartDataList[i].data != "") {
                                // Besides null and the empty string, data that prints as "{}" is
                                // also skipped, as it carries no axes.
                                if (chartDataList[i].data.toString() != "{}") {
                                    val jsonLine = Gson().toJson(chartDataList[i].data)
                                    // LineBarBean carries xAxis labels and a yAxis list. Only
                                    // yAxis[0] is read, and each of its children is one line with
                                    // a name and an arr of values.
                                    val lineData = Gson().fromJson(
                                        jsonLine,
                                        LineBarBean::class.java
                                    )//xAxis  yAxis
                                    val yAxisList = ArrayList<LineBarBean.YAxisBean>()
                                    val lineNameList = ArrayList<String>()//折线名称
                                    val lineTagList = ArrayList<String>()//x 标签
                                    val allYValues = java.util.ArrayList<Float>()
                                    val yValues = ArrayList<List<Float>>()//y 数值
                                    for (i in 0 until lineData.yAxis.size) {
                                        yAxisList.add(lineData.yAxis[i])
                                    }
                                    for (i in 0 until lineData.xAxis.size) {
                                        lineTagList.add(lineData.xAxis[i])
                                    }
                                    // Needs a non-empty yAxis whose first entry has non-null
                                    // children and arr; [0] and !! throw otherwise. The values of
                                    // every line go into one list to find the axis top.
                                    val jMax = yAxisList[0].children!!.size
                                    for (j in 0 until jMax) {
                                        allYValues.addAll(yAxisList[0].children!![j].arr!!)
                                    }
                                    // The y axis top is the largest value plus 5, so values 3, 12
                                    // and 7 give 17; with no values it is 0.
                                    val y_max = if (allYValues.maxOrNull() != null) {
                                        allYValues.maxOrNull()!! + 5
                                    } else {
                                        0F
                                    }
                                    val color = ArrayList<Int>()
                                    val piColor = ArrayList<Int>()
                                    color.add(Color.parseColor("#5165FA"))
                                    color.add(Color.parseColor("#01C3FB"))
                                    color.add(Color.parseColor("#2BEADA"))
                                    color.add(Color.parseColor("#F6923A"))
                                    // Each series takes the palette colour at its own index. The
                                    // palette has four entries, so a fifth series starts the cycle
                                    // again.
                                    for (m in 0 until yAxisList[0].children!!.size) {
                                        yValues.add(yAxisList[0].children!![m].arr!!)
                                        lineNameList.add(yAxisList[0].children!![m].name!!)
                                        piColor.add(color[m % color.size])
                                    }
                                    val lcManager = LineChartManager(holder.chartLine)
                                    // Axes, lines and marker are set only when there is at least
                                    // one x label.
                                    if (lineTagList.isNotEmpty()) {
                                        // The first call passes the numeric range 0 to size-1 with
                                        // the label count, e.g. 0, 6 and 7 for seven labels. The
                                        // second passes the labels themselves with size+1.
                                        lcManager.setXAxisData(
                                            0F,
                                            (lineTagList.size - 1).toFloat(),
                                            lineTagList.size
                                        )
                                        lcManager.setXAxisData(lineTagList, lineTagList.size + 1)
                                        // The y axis runs from y_max down to 0. Its last argument
                                        // is the number of lines, not of labels.
                                        lcManager.setYAxisData(y_max, 0F, yValues.size)
                                        lcManager.showMultiNormalLineChart(
                                            yValues,
                                            lineNameList,
                                            piColor
                                        )
                                        //设置MarkView
                                        lcManager.setMarkerView(mContext)
                                    }
                                }
                            }
                        }
                    }
                    "funnel" -> {
                        if (chartDataList[i].data != null) {
                            if (chartDataList[i].data != "") {
                                val jsonFunnel = Gson().toJson(chartDataList[i].data)
                                val listFunnelData = Gson().fromJson(
                                    jsonFunnel,
                                    Array<PieFunnelBean>::class.java
                                ).asList()
                                // Each funnel entry becomes a [label, value] pair, e.g. label "A"
                                // with value 10 gives ["A", 10.0].
                                val funnelData = ArrayList<List<Any>>()
                                for (m in listFunnelData.indices) {
                                    val labelArray = ArrayList<Any>()
                                    labelArray.add(listFunnelData[m].label)
                                    labelArray.add(listFunnelData[m].value.toFloat())
                                    funnelData.add(labelArray)
                                }
                                // One series holds all pairs. Data labels are off, the legend is
                                // on and the colour theme is the same four-colour palette in the
                                // same order.
                                val aaChartModel = AAChartModel()
                                    .chartType("funnel")
                                    .tooltipCrosshairs(false)
                                    .title("")
                                    .backgroundColor("#ffffff")
                                    .dataLabelsEnabled(false) //是否直接显示扇形图数据
                                    .legendEnabled(true) //是否显示颜色分类
                                    .colorsTheme(
                                        arrayOf(
                                            "#5165FA", "#01C3FB",
                                            "#2BEADA", "#F6923A"
                                        )
                                    )
                                    .series(
                                        arrayOf(
                                            AASeriesElement().name("数量")
                                                .data(funnelData.toTypedArray())
                                        )
                                    )
                                // The funnel view is redrawn from the new model on every bind that
                                // has funnel data.
                                holder.aaChartViewFunnel!!.aa_drawChartWithChartModel(aaChartModel)
                            }
                        }
                    }
                    "bar" -> {
                        if (chartDataList[i].data != null) {
                            if (chartDataList[i].data != "") {
                                if (chartDataList[i].data.toString() != "{}") {
                                    val jsonBar = Gson().toJson(chartDataList[i].data)
                                    val barLineData = Gson().fromJson(
                                        jsonBar,
                                        LineBarBean::class.java
                                    )//xAxis  yAxis
                                    val yAxisList = ArrayList<LineBarBean.YAxisBean>()
                                    // LinkedHashMap keeps series in the order received, which
                                    // matches the order colours are assigned. Series with the same
                                    // name overwrite each other: names A, B, A leave two entries,
                                    // with A holding the third series' values, while piColor still
                                    // gets three colours.
                                    val barGroupMap = LinkedHashMap<String, List<Float>>();//y 数值
                                    val barGroupCount = ArrayList<Int>();//x 个数
                                    val barGroupName = ArrayList<String>();//说明名称
                                    val barGroupYValues = ArrayList<Float>()//y 全部数值
                                    val barGroupXLabel = ArrayList<String>()//x标签
                                    val piColor = ArrayList<Int>()
                                    val color = java.util.ArrayList<Int>()
                                    for (i in 0 until barLineData.yAxis.size) {
                                        yAxisList.add(barLineData.yAxis[i])
                                    }
                                    for (i in 0 until barLineData.xAxis.size) {
                                        barGroupXLabel.add(barLineData.xAxis[i])
                                    }
                                    color.add(Color.parseColor("#5165FA"))
                                    color.add(Color.parseColor("#01C3FB"))
                                    color.add(Color.parseColor("#2BEADA"))
                                    color.add(Color.parseColor("#F6923A"))
                                    // With no children, the map, the colours and the flat value
                                    // list all stay empty, so nothing is drawn below.
                                    if (yAxisList[0].children!!.size != 0) {
                                        for (m in yAxisList[0].children!!.indices) {
                                            val arrData = yAxisList[0].children!![m].arr
                                            val name = yAxisList[0].children!![m].name
                                            barGroupMap[name] = arrData!!
                                            piColor.add(color[m % color.size])
                                        }
                                    }
                                    // Collects every series' values into one flat list. It is used
                                    // for the axis top and as the data for the single-series
                                    // chart.
                                    if (yAxisList[0].children!!.size != 0) {
                                        for (m in yAxisList[0].children!!.indices) {
                                            barGroupYValues.addAll(yAxisList[0].children!![m].arr!!)
                                        }
                                    }
                                    // As for the line chart, the top is the largest bar plus 5, or
                                    // 0 when there are no values.
                                    val y_max = if (barGroupYValues.maxOrNull() != null) {
                                        barGroupYValues.maxOrNull()!! + 5
                                    } else {
                                        0F
                                    }
                                    val bcManager = BarChartManager(holder.chartBar)
                                    if (barGroupYValues.isNotEmpty()) {
                                        // A single series is drawn from the flat value list at x
                                        // 0, 1, 2, … with its name and first colour. y_max is only
                                        // applied in the multi-series branch.
                                        if (barGroupMap.size <= 1) {
                                            // If every child shares one name, the map has one key
                                            // but the flat list holds all children's values back
                                            // to back. For example, two series of three values
                                            // give six bars at x 0 to 5.
                                            bcManager.showBarChart(
                                                barGroupYValues.indices.map { it.toFloat() },
                                                barGroupYValues,
                                                barGroupMap.keys.first(),
                                                piColor[0]
                                            )
                                        } else {
                                            // The multi-series chart sets the left axis from y_max
                                            // down to 0, with one label per x category, before
                                            // drawing the groups with each series in piColor
                                            // order.
                                            bcManager.setLeftYAxis(
                                                y_max,
                                                0f,
                                                barGroupXLabel.size
                                            )
                                            bcManager.showBarChart(
                                                barGroupXLabel,
                                                barGroupMap,
                                                piColor
                                            )
                                        }
                                    }
                                    // The marker is set even when no bars were drawn.
                                    bcManager.setMarkerView(mContext)

                                }
                            }
                        }

                    }
                }
            }
            //--------------------------------------------------默认图表显示-----------------------------------------
            when (bean.defaultChart) {
                "num" -> {
                    // For each known type, exactly one of the five views is left visible. An
                    // unknown defaultChart changes nothing, so the holder keeps the visibility it
                    // had from its layout or an earlier bind.
                    holder.listLin?.visibility = View.VISIBLE
                    holder.chartPie?.visibility = View.GONE
                    holder.chartLine?.visibility = View.GONE
                    holder.chartBar?.visibility = View.GONE
                    holder.aaChartViewFunnel?.visibility = View.GONE
                }
                "pie" -> {
                    holder.listLin?.visibility = View.GONE
                    holder.chartPie?.visibility = View.VISIBLE
                    holder.chartLine?.visibility = View.GONE
                    holder.chartBar?.visibility = View.GONE
                    holder.aaChartViewFunnel?.visibility = View.GONE
                }
                "line" -> {
                    holder.listLin?.visibility = View.GONE
                    holder.chartPie?.visibility = View.GONE
                    holder.chartLine?.visibility = View.VISIBLE
                    holder.chartBar?.visibility = View.GONE
                    holder.aaChartViewFunnel?.visibility = View.GONE
                }
                "funnel" -> {
                    holder.listLin?.visibility = View.GONE
                    holder.chartPie?.visibility = View.GONE
                    holder.chartLine?.visibility = View.GONE
                    holder.chartBar?.visibility = View.GONE
                    holder.aaChartViewFunnel?.visibility = View.VISIBLE
                }
                "bar" -> {
                    holder.listLin?.visibility = View.GONE
                    holder.chartPie?.visibility = View.GONE
                    holder.chartLine?.visibility = View.GONE
                    holder.chartBar?.visibility = View.VISIBLE
                    holder.aaChartViewFunnel?.visibility = View.GONE
                }
                else -> {
                }
            }
            //--------------------------------------------------切换图表类型-----------------------------------------
            holder.ivPop?.setOnClickListener(object : View.OnClickListener {
                // A new popup content view and popup are built on each tap and shown below the
                // icon, offset 10 downward. The popup takes focus and does not close on outside
                // touches.
                override fun onClick(view: View?) {
                    val contentView: View =
                        LayoutInflater.from(mContext).inflate(R.layout.item_crm_pop, null)
                    val tvNum = contentView.findViewById<TextView>(R.id.tv_spinner_card)
                    val tvPie = contentView.findViewById<TextView>(R.id.tv_spinner_pie)
                    val tvLine = contentView.findViewById<TextView>(R.id.tv_spinner_line)
                    val tvBar = contentView.findViewById<TextView>(R.id.tv_spinner_bar)
                    val tvFunnel = contentView.findViewById<TextView>(R.id.tv_spinner_funnel)

                    popWindow = CustomPopWindow.PopupWindowBuilder(mContext)//context
                        .setView(contentView) //布局id
                        .setFocusable(true) //取焦点
                        .setOutsideTouchable(false)
                        .create() //创建
                        .showAsDropDown(holder.ivPop, 0, 10) //显示的view
                    // Each option is black and enabled only if chartName reports that type as
                    // available, and grey and disabled otherwise. A disabled TextView does not
                    // fire its click listener, so only available types can be chosen. chartName
                    // must be non-null, as !! throws otherwise.
                    if (bean.chartName?.isNum()!!) {
                        tvNum.setTextColor(mContext.resources.getColor(R.color.common_black))
                        tvNum.isEnabled = true
                    } else {
                        tvNum.setTextColor(mContext.resources.getColor(R.color.c_cc))
                        tvNum.isEnabled = false
                    }
                    if (bean.chartName?.isPie()!!) {
                        tvPie.setTextColor(mContext.resources.getColor(R.color.common_black))
                        tvPie.isEnabled = true
                    } else {
                        tvPie.setTextColor(mContext.resources.getColor(R.color.c_cc))
                        tvPie.isEnabled = false
                    }
                    if (bean.chartName?.isLine()!!) {
                        tvLine.setTextColor(mContext.resources.getColor(R.color.common_black))
                        tvLine.isEnabled = true
                    } else {
                        tvLine.setTextColor(mContext.resources.getColor(R.color.c_cc))
                        tvLine.isEnabled = false
                    }
                    if (bean.chartName!!.isBar()) {
                        tvBar.setTextColor(mContext.resources.getColor(R.color.common_black))
                        tvBar.isEnabled = true
                    } else {
                        tvBar.setTextColor(mContext.resources.getColor(R.color.c_cc))
                        tvBar.isEnabled = false
                    }
                    if (bean.chartName!!.isFunnel()) {
                        tvFunnel.setTextColor(mContext.resources.getColor(R.color.common_black))
                        tvFunnel.isEnabled = true
                    } else {
                        tvFunnel.setTextColor(mContext.resources.getColor(R.color.c_cc))
                        tvFunnel.isEnabled = false
                    }

                    // One listener serves all five options and branches on the clicked view's id.
                    // It dismisses the popup, shows only the chosen view and posts the type. The
                    // view switch does not wait for or depend on the server reply.
                    val listener = object : View.OnClickListener {
                        override fun onClick(view: View) {
                            popWindow?.dissmiss()
                            when (view.id) {
                                R.id.tv_spinner_card -> {
                                    holder.listLin?.visibility = View.VISIBLE
                                    updateType(bean, "num")
                                    holder.chartPie?.visibility = View.GONE
                                    holder.chartLine?.visibility = View.GONE
                                    holder.chartBar?.visibility = View.GONE
                                    holder.aaChartViewFunnel?.visibility = View.GONE
                                }
                                R.id.tv_spinner_pie -> {
                                    holder.listLin?.visibility = View.GONE
                                    holder.chartPie?.visibility = View.VISIBLE
                                    updateType(bean, "pie")
                                    holder.chartLine?.visibility = View.GONE
                                    holder.chartBar?.visibility = View.GONE
                                    holder.aaChartViewFunnel?.visibility = View.GONE
                                }
                                R.id.tv_spinner_funnel -> {
                                    holder.listLin?.visibility = View.GONE
                                    holder.chartPie?.visibility = View.GONE
                                    holder.chartLine?.visibility = View.GONE
                                    holder.chartBar?.visibility = View.GONE
                                    holder.aaChartViewFunnel?.visibility = View.VISIBLE
                                    updateType(bean, "funnel")
                                }
                                R.id.tv_spinner_line -> {
                                    holder.listLin?.visibility = View.GONE
                                    holder.chartPie?.visibility = View.GONE
                                    holder.chartLine?.visibility = View.VISIBLE
                                    updateType(bean, "line")
                                    holder.chartBar?.visibility = View.GONE
                                    holder.aaChartViewFunnel?.visibility = View.GONE
                                }
                                R.id.tv_spinner_bar -> {
                                    holder.listLin?.visibility = View.GONE
                                    holder.chartPie?.visibility = View.GONE
                                    holder.chartLine?.visibility = View.GONE
                                    holder.chartBar?.visibility = View.VISIBLE
                                    updateType(bean, "bar")
                                    holder.aaChartViewFunnel?.visibility = View.GONE
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    // All five options share the listener; disabled ones never reach it.
                    tvNum.setOnClickListener(listener)
                    tvPie.setOnClickListener(listener)
                    tvLine.setOnClickListener(listener)
                    tvBar.setOnClickListener(listener)
                    tvFunnel.setOnClickListener(listener)
                }
            })

            //标题展开
            holder.drownLin?.setOnClickListener(object : View.OnClickListener {
                // When tag is true the grid is collapsed and MyAdapter shows six cells. Each click
                // flips tag, sets the matching arrow icon and replaces the adapter with a new
                // MyAdapter over the same list. tag lives on the holder and bind never resets it.
                override fun onClick(view: View?) {
                    if (holder.tag) {
                        holder.tag = false
                        holder.topDown?.setImageResource(R.mipmap.icon_crm_top_tip)
                    } else {
                        holder.tag = true
                        holder.topDown?.setImageResource(R.mipmap.icon_crm_down_arrow)
                    }
                    holder.listOne?.adapter =
                        MyAdapter(R.layout.item_crm_card_list, holder.dataList!!, holder.tag)
                    holder.listOne?.adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return functionBeans!!.size
    }

    /**
     * Accepts a CRMFragment and stores it as OnclickListen, so CRMFragment has to implement that
     * interface for this assignment to compile.
     */
    internal fun setOnClickListen(onclickListen: CRMFragment) {
        this.onclickListen = onclickListen
    }

    /**
     * Callback contract carrying a position and the bean at it.
     */
    interface OnclickListen {
        fun onClick(positionInt: Int, bean: CRMDataBean)
    }

    /**
     * Looks up the card's views once per holder. The fields are nullable and are null when the
     * inflated layout lacks the id. tag and dataList are per-holder state read by both bind and
     * the expand click.
     */
    class ChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPop: ImageView? = itemView.findViewById(R.id.pop_one)
        var tvName: TextView? = itemView.findViewById(R.id.tv_view_name) //标题名称
        var listOne: RecyclerView? = itemView.findViewById(R.id.list_item)
        var drownLin: LinearLayout? = itemView.findViewById(R.id.open_close)
        var topDown: ImageView? = itemView.findViewById(R.id.iv_top_down)
        /**
         * True means collapsed, so a new holder starts collapsed.
         */
        var tag = true
        /**
         * Entries for the number grid, cleared and refilled on each bind. The nested adapters read
         * this same list.
         */
        var dataList: ArrayList<DataInfo>? = ArrayList()//数字卡片
        var listLin: LinearLayout? = itemView.findViewById(R.id.lin_list_item)//数字卡片展示父布局
        var chartPie: PieChart? = itemView.findViewById(R.id.pie_chart)
        var chartLine: LineChart? = itemView.findViewById(R.id.line_chart)
        var chartBar: BarChart? = itemView.findViewById(R.id.bar_chart)
        var aaChartViewFunnel: AAChartView? = itemView.findViewById(R.id.AAChartView_funnel)
    }

    /**
     * 卡片样式
     */
    internal class MyAdapter(
        @LayoutRes layoutResId: Int,
        val cardData: List<DataInfo>,
        var tag: Boolean
    ) :
        BaseQuickAdapter<DataInfo?, BaseViewHolder?>(layoutResId, cardData) {
        /**
         * The last position always shows the logo block and hides the value block, which is why
         * bind appends a filler entry. With eight real entries plus the filler expanded, positions
         * 0 to 7 show values and 8 shows the logo. Collapsed, only positions 0 to 5 exist, so the
         * logo is not shown.
         */
        override fun convert(helper: BaseViewHolder?, item: DataInfo?) {
            if (helper!!.layoutPosition == cardData.size - 1) {
                helper.setVisible(R.id.lin_pc_logo, true)
                helper.setVisible(R.id.lin_list_item_last, false)
            } else {
                helper.setVisible(R.id.lin_pc_logo, false)
                helper.setVisible(R.id.lin_list_item_last, true)
                // A null item keeps the value block visible but leaves its texts as they were.
                if (item == null) {
                    return
                }
                helper.setText(R.id.tv_card_name, item.name)
                    ?.setText(R.id.tv_hb_value, item.hbValue)?.setText(R.id.tv_tb_value, item.tbValue)
                    ?.setText(R.id.tv_value, item.value)
            }
        }

        /**
         * Collapsed, the count is six whatever the list size. Bind only builds this adapter for
         * lists above six, which hold at least eight entries with the filler, so all six positions
         * have data.
         */
        override fun getItemCount(): Int {
            return if (tag) {
                6
            } else {
                super.getItemCount()
            }
        }

    }

    /**
     * 卡片样式
     */
    internal class MySixAdapter(@LayoutRes layoutResId: Int, val cardData: List<DataInfo>) :
        BaseQuickAdapter<DataInfo?, BaseViewHolder?>(layoutResId, cardData) {
        /**
         * Every position shows values and never the logo. value must be non-null, since the !!
         * throws on a null item or a null value.
         */
        override fun convert(helper: BaseViewHolder?, item: DataInfo?) {
            helper?.setVisible(R.id.lin_pc_logo, false)
            helper?.setVisible(R.id.lin_list_item_last, true)
            if (helper == null) {
                return
            }
            helper.setText(R.id.tv_card_name, item?.name)
                ?.setText(R.id.tv_hb_value, item?.hbValue)
                ?.setText(R.id.tv_tb_value, item?.tbValue)
                ?.setText(R.id.tv_value, item?.value!!)
        }

        /**
         * Exactly one cell per entry, which is at most six when built from bind.
         */
        override fun getItemCount(): Int {
            return cardData.size
        }
    }
}
