/*
 * Holds the user profile returned by UserApi.getUserInfo, with each field a nullable string mapped
 * from its JSON key by Gson. MeFragment passes it, as Serializable, to UserInformationActivity and
 * AccountManagerActivity.
 */
package com.sellario.easyliao.my.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserBean : Serializable {

    /**
     * When this is null or empty, MeFragment shows the first character of userName in place of an
     * image.
     */
    @SerializedName("headImageUrl")
    var headImageUrl: String? = null
    @SerializedName("companyId")
    var companyId: String? = null
    @SerializedName("companyName")
    var companyName: String? = null
    @SerializedName("mobileNumber")
    var mobileNumber: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("userId")
    var userId: String? = null
    @SerializedName("userName")
    var userName: String? = null
    @SerializedName("runningStatus")
    var runningStatus: String? = null
}
