/*
 * Serializable Gson user profile with company, mobile number, head image url and names. Every
 * field is a nullable String and stays null when its JSON key is missing.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserBean : Serializable {
    @SerializedName("companyId")
    var companyId: String? = null

    @SerializedName("companyName")
    var companyName: String? = null

    @SerializedName("headImageUrl")
    var headImageUrl: String? = null

    @SerializedName("mobileNumber")
    var mobileNumber: String? = null

    @SerializedName("userId")
    var userId: String? = null

    @SerializedName("userName")
    var userName: String? = null
}
