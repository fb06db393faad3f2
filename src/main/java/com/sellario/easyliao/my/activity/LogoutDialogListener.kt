/*
 * Runs the logout sequence when the exit dialog is confirmed. It reaches SettingActivity through
 * the QuitClickListener it was built with. The login state is reported at once, and the remaining
 * calls are staggered on the tv_about view's message queue.
 */
package com.sellario.easyliao.my.activity

import android.content.DialogInterface
import com.sellario.easyliao.R
import com.sellario.easyliao.http.apis.LoginApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView

class LogoutDialogListener(private val listener: QuitClickListener) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.activity.loginState()
        // Issued 100 ms after the login-state report.
        listener.activity.findViewById<MySetItemView>(R.id.tv_about).postDelayed(
            {listener.activity.hasLoginOut()},
            100
        )

        listener.activity.findViewById<MySetItemView>(R.id.tv_about).postDelayed({

            // The token is read when this block runs, 300 ms after the click, and is kept on the
            // activity for the logout call; an invalid token skips the request.
            listener.activity.oldToken =
                SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
            if (JudgeUtil.valid(listener.activity.oldToken)) {
                NetHelper.startNet(
                    ApiHelper.getApi(
                        LoginApi::class.java
                    )!!.loginOut(listener.activity.oldToken!!), LoginOutCallback(), listener.activity.getTAG()
                )
            }
        }, 300)
        // Dismissed immediately; the posted blocks still run afterwards.
        dialog?.dismiss()
    }
}
