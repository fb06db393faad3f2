/*
 * Models an image-upload response parsed by Gson: a numeric code, a message, and a nested data
 * object holding the uploaded image's url.
 */
package com.sellario.easyliao.my.model

import com.google.gson.annotations.SerializedName

class UploadImgBean {

    @SerializedName("code")
    var code: Int = 0
    @SerializedName("msg")
    var msg: String? = null
    @SerializedName("data")
    var data: DataBean? = null

    class DataBean {

        @SerializedName("url")
        var url: String? = null
    }
}
