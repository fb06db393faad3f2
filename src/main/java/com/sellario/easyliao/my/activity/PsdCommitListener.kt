/*
 * Validates the password form and submits the change. Each field is hashed with MD5Util before any
 * check, so the two new entries are compared by hash. The request body carries the hashed old and
 * new passwords along with the stored user ID. The response goes to PsdUpdateCallback, which holds
 * this listener so it can reach the activity.
 */
package com.sellario.easyliao.my.activity

import android.view.View
import com.google.gson.JsonObject
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.MD5Util
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import kotlinx.android.synthetic.main.activity_psd_setting.*

class PsdCommitListener(val activity: PsdSettingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val oldPsd = MD5Util.stringToMD5(activity.et_old_psd.text.toString())
        val newPsd = MD5Util.stringToMD5(activity.et_new_psd.text.toString())
        val newAffirmPsd = MD5Util.stringToMD5(activity.et_new_psd_affirm.text.toString())
        // A null hash from any field stops the submit with a toast.
        if (oldPsd == null || newPsd == null || newAffirmPsd == null) {
            MyToast.showText("输入不能为空")
            return
        }
        if (newPsd != newAffirmPsd) {
            MyToast.showText("新密码两次输入不一致")
            return
        }

        val requestBody = JsonObject()
        requestBody.addProperty("userId", SpUtil.getString(Constant.USER_ID))
        requestBody.addProperty("oldPassword", oldPsd)
        requestBody.addProperty("newPassword", newAffirmPsd)
        // The company ID from preferences is asserted non-null, so a missing value throws here.
        NetHelper.startNet(
            ApiHelper.getApi(UserApi::class.java)!!.upDatePassword(
                SpUtil.getString(
                    Constant.COMPANY_ID
                )!!, requestBody
            ), PsdUpdateCallback(this), activity.getTAG()
        )
    }
}
