/*
 * Builds a centered, full-width hint dialog with an optional title, a message and one confirm
 * button that runs the caller's callback and then dismisses. All setup happens in the constructor,
 * so the dialog is ready to show once built; a null activity throws during construction.
 */
package com.sellario.easyliao.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.utils.JudgeUtil

/**
 * des: 提示弹窗
 */
class HintDialog(act: Activity?, title: String?, content: String?, ok: String?, callBack: Runnable?) : Dialog(act!!, R.style.MyAlertDialog) {
    private val tvTitle: TextView
    private val tvContent: TextView
    private val tvOk: TextView

    init {
        setContentView(R.layout.dialog_hint)
        tvTitle = findViewById<TextView>(R.id.title_txt)!!
        tvContent = findViewById<TextView>(R.id.message_txt)!!
        tvOk = findViewById<TextView>(R.id.tv_ok)!!
        // The title view is made visible only when JudgeUtil.valid accepts the title; otherwise it
        // keeps the layout's own visibility.
        if (JudgeUtil.valid(title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }
        tvContent.text = content ?: ""
        tvOk.text = ok ?: ""
        tvOk.setOnClickListener {
            // The callback (if any) runs first, then the dialog closes.
            callBack?.run()
            dismiss()
        }
        setCanceledOnTouchOutside(true)
        val window = window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
    }
}
