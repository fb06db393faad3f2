/*
 * Gson target for a vendor-channel notification's text, title, ticker and after_open;
 * CompanyChannelActivity checks after_open for "go_app".
 */
package com.sellario.easyliao.push.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 厂商通道(友盟)推送消息后的友盟通知类
 */
class MsgBodyBean : Serializable {
    @SerializedName("text")
    var text: String? = null
    @SerializedName("after_open")
    var after_open:String? = null
    @SerializedName("ticker")
    var ticker: String? = null
    @SerializedName("title")
    var title: String? = null
}
