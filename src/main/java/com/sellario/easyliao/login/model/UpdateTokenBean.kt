/*
 * Gson model for an access and refresh token pair, each null if absent.
 */
package com.sellario.easyliao.login.model

import com.google.gson.annotations.SerializedName

class UpdateTokenBean {
    @SerializedName("accessToken")
    var accessToken: String? = null

    @SerializedName("refreshToken")
    var refreshToken: String? = null
}
