/*
 * Gson model of one call record: number, duration, time, ids, audio URL, file path and type
 * fields, all nullable strings. Being Serializable, it can be put into an Intent or Bundle.
 */
package com.sellario.easyliao.crm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RecordLogBean : Serializable {

    @SerializedName("calledNumber")
    var calledNumber: String? = null
    @SerializedName("callDuration")
    var callDuration: String? = null
    @SerializedName("dataType")
    var dataType: String? = null
    @SerializedName("callTime")
    var callTime: String? = null
    @SerializedName("recordIds")
    var recordIds: String? = null
    @SerializedName("callResultId")
    var callResultId: String? = null
    @SerializedName("audioUrl")
    var audioUrl: String? = null
    @SerializedName("dataId")
    var dataId: String? = null
    /**
     * Starts as 主叫 instead of null and keeps it unless parsing or a caller overwrites it.
     */
    @SerializedName("communicationType")
    var communicationType: String? = "主叫"
    @SerializedName("model")
    var model: String? = null
    @SerializedName("filePath")
    var filePath: String? = null
    @SerializedName("uptype")
    var uptype: String? = null
}
