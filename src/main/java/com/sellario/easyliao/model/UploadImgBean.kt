/*
 * Gson mapping of an image upload response: a numeric code, a message, and a nested data object
 * that carries the url.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

class UploadImgBean {

    @SerializedName("code")
    var code = 0
    @SerializedName("data")
    var data: DataBean? = null
    @SerializedName("msg")
    var msg: String? = null

    class DataBean {

        @SerializedName("url")
        var url: String? = null

    }
}
