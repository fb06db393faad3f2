/*
 * Shows short centred toasts with text and an optional spinning success or failure icon, using the
 * application context. The companion keeps one current toast. Each call cancels it, inflates a
 * fresh view, stores its icon view in a shared field for showToast to style, then shows the new
 * toast, so a later message replaces an earlier one at once. The overridden show and cancel
 * swallow any exception the platform throws.
 */
package com.sellario.easyliao.view

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication

class MyToast(context: Context) : Toast(context) {
    override fun cancel() {
        try {
            super.cancel()
        } catch (e: Exception) {
        }

    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
        }

    }

    companion object {
        private var toast: MyToast? = null
        private val TYPE_TRUE = 0
        private var TYPE_FALSE = 1
        private var TYPE_HIDE = -1
        private var img: ImageView? = null

        /**
         * 取消当前Toast
         */
        fun cancelToast() {
            if (toast != null) {
                toast!!.cancel()
            }
        }

        /**
         * 创建自定义Toast
         *
         * @param text
         */
        private fun initToast(text: CharSequence) {
            try {
                cancelToast()
                // Uses the application context, so it can be called without an Activity at hand.
                toast = MyToast(MyApplication.app)
                val inflater = MyApplication.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val v = inflater.inflate(R.layout.toast_view, null)
                img = v.findViewById(R.id.img_con)
                val tvContent = v.findViewById<TextView>(R.id.tv_content)
                tvContent.text = text
                toast!!.view = v
                // Centred, then moved 150 pixels down from the middle of the screen.
                toast!!.setGravity(Gravity.CENTER, 0, 150)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 创建自定义Toast
         *
         * @param text
         * @param time
         */
        @SuppressLint("ObjectAnimatorBinding")
        private fun showToast(text: CharSequence, time: Int, imgType: Int) {
            initToast(text)
            // Only LENGTH_LONG gives a long toast; every other value, including the LENGTH_SHORT
            // passed by both public helpers, gives a short one.
            if (time == Toast.LENGTH_LONG) {
                toast!!.duration = Toast.LENGTH_LONG
            } else {
                toast!!.duration = Toast.LENGTH_SHORT
            }
            // TYPE_HIDE hides the icon. Any other value shows it, with TYPE_TRUE picking the
            // right-mark image and everything else the wrong-mark one.
            if (imgType == TYPE_HIDE) {
                img!!.visibility = View.GONE
            } else {
                if (imgType == TYPE_TRUE) {
                    img!!.setBackgroundResource(R.mipmap.toast_right)
                } else {
                    img!!.setBackgroundResource(R.mipmap.toast_wrong)
                }
                img!!.visibility = View.VISIBLE
                // One full turn about the vertical axis over 1.7 seconds, started just before the
                // toast is shown.
                ObjectAnimator.ofFloat(img, "rotationY", 0f, 360f).setDuration(1700).start()
            }
            toast!!.show()
        }

        fun showText(text: String) {
            showToast(text, Toast.LENGTH_SHORT, TYPE_HIDE)
        }

        /**
         * isSucceed true shows the success icon and false the failure icon; both toasts stay
         * short.
         */
        fun showImgText(text: CharSequence, isSucceed: Boolean) {
            showToast(text, Toast.LENGTH_SHORT, if (isSucceed) TYPE_TRUE else TYPE_FALSE)
        }
    }

}
