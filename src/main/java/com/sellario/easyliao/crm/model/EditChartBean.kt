package com.sellario.easyliao.crm.model

import com.google.gson.annotations.SerializedName

/**
 * One chart of the CRM board list. select true: the chart is on the board.
 */
class EditChartBean {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("select")
    var select: Boolean? = null
}
