package com.sellario.easyliao.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard helpers. Every member is a JVM static, so Java calls Keyboard.hide(this) directly.
 */
object Keyboard {

    private val EMOJI_CODE = Regex("\\[\\s*([^\\[\\]\\s]+)\\s*]")

    /**
     * 隐藏当前界面的软键盘
     */
    @JvmStatic
    fun hide(activity: Activity) {
        hideSoftKeyboard(activity)
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity?) {
        if (activity == null) return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideSoftKeyboard(activity, view)
    }

    /**
     * 以view的窗口隐藏软键盘
     */
    @JvmStatic
    fun hideSoftKeyboard(context: Context?, view: View) {
        if (context == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 隐藏软键盘，并且界面再次显示时也不自动弹出
     */
    @JvmStatic
    fun hideSoftKeyboards(activity: Activity) {
        hideSoftKeyboard(activity)
        activity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * 为当前获得焦点的输入框弹出软键盘
     */
    @JvmStatic
    fun show(activity: Activity?) {
        if (activity == null) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        val view = activity.currentFocus
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }

    /**
     * 全屏窗口里让内容随软键盘调整高度
     */
    @JvmStatic
    fun assistActivity(activity: Activity) {
        AndroidBug5497Workaround.assistActivity(activity)
    }

    /**
     * Prepares chat text for the emoji text view: drops the object-replacement characters that
     * Html.fromHtml leaves for images, trims trailing line breaks, and writes every emoji code as
     * a tight "[name]" (spaces inside the brackets removed), the form the emoji spans are looked
     * up by. Other text is left as it is.
     */
    @JvmStatic
    fun dealContent(content: String): String {
        val cleaned = content.replace("\uFFFC", "").trimEnd('\n', '\r', ' ')
        return EMOJI_CODE.replace(cleaned) { "[" + it.groupValues[1] + "]" }
    }
}
