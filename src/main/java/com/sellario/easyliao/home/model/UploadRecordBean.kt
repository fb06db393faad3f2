/*
 * Maps an upload response's code, msg and data through Gson, keeping data as a plain string;
 * DataBean holds one url.
 */
package com.sellario.easyliao.home.model

import com.google.gson.annotations.SerializedName

class UploadRecordBean {

    @SerializedName("code")
    var code: Int = 0
    @SerializedName("msg")
    var msg: String? = null
    @SerializedName("data")
    var data: String? = null

    class DataBean {

        @SerializedName("url")
        var url: String? = null
    }
}
