/*
 * Password settings screen. It wires three show/hide toggles to their password fields and hands
 * the commit button to PsdCommitListener, which reads the fields from this activity and submits
 * the change. skipTo starts the screen from another activity.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import kotlinx.android.synthetic.main.activity_psd_setting.*

/**
 * @功能描述 密码设置页面
 */
class PsdSettingActivity : BaseActivity() {
    companion object {
        private const val TAG = "PsdSettingActivity"

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, PsdSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_psd_setting

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun getTAG(): String = TAG

    override fun initView() {
        titleBar.setTitleContent("密码设置")

        img_old_show.setOnClickListener { showImg(et_old_psd, it) }
        img_new_show.setOnClickListener { showImg(et_new_psd, it) }
        img_new_show_affirm.setOnClickListener { showImg(et_new_psd_affirm, it) }
        tv_commit_psd.setOnClickListener (PsdCommitListener(this))
    }

    // Each toggle icon's selected flag records whether its field currently shows plain text, so a
    // tap flips both the flag and the transformation method.
    private fun showImg(et: EditText, control: View) {
        if (control.isSelected) {
            et.transformationMethod = PasswordTransformationMethod.getInstance()
            control.isSelected = false
        } else {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            control.isSelected = true
        }
        // Swapping the transformation method leaves the cursor where it was. The field is redrawn,
        // and the cursor is moved to the end of the text when there is any.
        val text = et.text
        et.postInvalidate()
        if (text.isNotEmpty()) et.setSelection(text.length)
    }
}
