/*
 * Builds a centered, full-width hint dialog from the dialog_hint layout with an optional title, a
 * message and one confirm button whose click runs the caller's Runnable and then closes the
 * dialog. All setup happens in the constructor, so the dialog can be shown as soon as it is
 * created, and touching outside it cancels it.
 */
package com.sellario.easyliao.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.utils.JudgeUtil

/**
 * Description   自定义提示dialog
 */
class HintDialog(act: Activity?, title: String?, content: String?, ok: String?, callBack: Runnable?) : Dialog(act, R.style.MyAlertDialog) {
    private val tvTitle: TextView
    private val tvContent: TextView
    private val tvOk: TextView

    init {
        setContentView(R.layout.dialog_hint)

        tvTitle = findViewById(R.id.title_txt)
        tvContent = findViewById(R.id.message_txt)
        tvOk = findViewById(R.id.tv_ok)

        // The title is only shown and filled when JudgeUtil accepts it; otherwise the title view
        // keeps whatever visibility the layout gives it.
        if (JudgeUtil.valid(title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }

        tvContent.text = content ?: ""
        tvOk.text = ok ?: ""

        // The button only acts when a callback was passed: it runs the callback first and then
        // dismisses, so with a null callback the click neither runs anything nor closes the
        // dialog.
        tvOk.setOnClickListener {
            if (callBack != null) {
                callBack.run()
                dismiss()
            }
        }

        setCanceledOnTouchOutside(true)
        val window = window!!
        val lp = window.attributes
        lp.width = (WindowManager.LayoutParams.MATCH_PARENT)
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        window.attributes = lp
    }
}
