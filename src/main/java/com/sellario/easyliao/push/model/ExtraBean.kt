/*
 * Serializable holder that Gson fills from a push message's extra data. Each property is a
 * nullable String bound to its JSON key, so a key that is absent stays null.
 */
package com.sellario.easyliao.push.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ExtraBean: Serializable {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("title")
    var title:String? = null
    @SerializedName("url")
    var url:String? = null
    @SerializedName("messageContent")
    var messageContent:String? = null
    @SerializedName("msgType")
    var msgType:String? = null
    @SerializedName("unReadNum")
    var unReadNum:String? = null
}
