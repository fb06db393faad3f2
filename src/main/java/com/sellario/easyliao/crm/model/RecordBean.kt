/*
 * Gson model of a reply carrying a code, a message and string data.
 */
package com.sellario.easyliao.crm.model

import com.google.gson.annotations.SerializedName

class RecordBean {
    @SerializedName("code")
    var code: Int = 0
    @SerializedName("msg")
    var msg: String? = null
    @SerializedName("data")
    var data: String? = null
}
