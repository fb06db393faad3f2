/*
 * Generic response envelope that Gson fills from code, msg and data; code stays -1 when the JSON
 * omits it.
 */
package com.sellario.easyliao.http.net

import com.google.gson.annotations.SerializedName

class BaseEntity<T> {
    @SerializedName("code")
    var code: Int? = -1

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: T? = null
}
