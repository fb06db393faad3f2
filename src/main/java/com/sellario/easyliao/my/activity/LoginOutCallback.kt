/*
 * Finishes the logout once the server accepts it. It removes the stored token, chosen account and
 * "ID" keys in one apply, closes activities through ActivityManageUtil, and then opens
 * MainActivity using the application object rather than an activity that was just closed.
 */
package com.sellario.easyliao.my.activity

import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import java.util.Objects

class LoginOutCallback : NetCallback<Objects>() {
    override fun onSuccess(t: Objects?) {
        SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN)
            .remove(Constant.USER_CHOOSE_ACCOUNT)
            .remove("ID")
            .apply()

        //关闭所有Activity
        ActivityManageUtil.finishAllActivity()
        //打开主界面
        MainActivity.skipTo(MyApplication.app)
    }

    /**
     * A failed logout leaves the stored credentials in place.
     */
    override fun onFailure(error: HttpError) {
    }
}
