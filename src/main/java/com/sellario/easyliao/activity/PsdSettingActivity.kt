/*
 * Lets the user change the password through three text fields, each with an eye icon that switches
 * between masked and plain display. On submit, each entry is hashed with MD5Util and the two new
 * entries are compared by hash. Only when they match is an update request sent with the stored
 * user id, and PsdPasswordCallback shows the outcome.
 */
package com.sellario.easyliao.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.sellario.easyliao.R
import com.sellario.easyliao.apis.UserApi
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.net.NetHelper
import com.sellario.easyliao.net.UserApiHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.MD5Util
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import kotlinx.android.synthetic.main.activity_psd_setting.*

/**
 * 修改密码
 */
class PsdSettingActivity : BaseActivity() {

    companion object {
        private const val TAG = "PsdSettingActivity"
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, PsdSettingActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_psd_setting
    override fun getTAG() = TAG

    override fun initView() {
        titleBar.setTitleContent("密码设置")
        img_old_show.setOnClickListener { showImg(et_old_psd, it) }
        img_new_show.setOnClickListener { showImg(et_new_psd, it) }
        img_new_show_affirm.setOnClickListener { showImg(et_new_psd_affirm, it) }
        tv_commit_psd.setOnClickListener {
            // Both new entries are hashed the same way, so identical text gives identical hashes
            // for the comparison below.
            val oldTd = MD5Util.stringToMD5(et_old_psd.text.toString())
            val newTd = MD5Util.stringToMD5(et_new_psd.text.toString())
            val newTdAffirm = MD5Util.stringToMD5(et_new_psd_affirm.text.toString())
            // If any hash is null, the empty-input toast is shown; the request is built only when
            // all three hashes are present.
            if ((oldTd != null) && (newTd != null) && (newTdAffirm != null)) {
                if (newTd == newTdAffirm) {
                    val userApi = UserApiHelper.getApi(UserApi::class.java)!!
                    val userId = SpUtil.getString(Constant.USER_ID)
                    // The confirmation hash is sent as the new password; here it equals newTd.
                    NetHelper.startNet(userApi.upDatePassword(userId, oldTd, newTdAffirm),
                            PsdPasswordCallback(),
                            getTAG())
                } else {
                    MyToast.showText("新密码两次输入不一致")
                }
            } else {
                MyToast.showText("输入不能为空")
            }
        }
    }

    // The control's selected state records whether the text is shown in plain form. When it is
    // selected, a tap masks the text and clears the state; otherwise the tap reveals the text and
    // sets the state.
    private fun showImg(et: EditText, control: View) {
        val select = control.isSelected
        if (select) {
            et.transformationMethod = PasswordTransformationMethod.getInstance()
            control.isSelected = false
        } else {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            control.isSelected = true
        }
        val textStr = et.text
        et.postInvalidate()
        // Puts the cursor after the last character once the display mode changes; this is skipped
        // for empty text.
        if (textStr.isNotEmpty()) {//设置新的输入光标到文本末尾
            et.setSelection(textStr.length)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
