/*
 * A ConstraintLayout that inflates the title_bar layout into itself, keeps its back icon and title
 * text, and finishes the hosting Activity when the back icon is tapped. Callers set the text
 * through setTitleContent after the view is built.
 */
package com.sellario.easyliao.view

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.utils.ImageUtil

class TitleBar @JvmOverloads
constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(mContext, attrs, defStyleAttr) {
    private var tvTitle: TextView? = null
    private var ivBack: ImageView? = null

    init {
        initView()
    }

    private fun initView() {
        // Inflating with this as the root attaches the layout's children directly under the bar,
        // so findViewById on the returned view finds them.
        val view = LayoutInflater.from(mContext).inflate(R.layout.title_bar, this)
        ivBack = view.findViewById(R.id.iv_back)
        tvTitle = view.findViewById(R.id.tv_title)
        ImageUtil.setTouchDelegate(ivBack!!, 10)
        ivBack?.setOnClickListener(object : OnClickListener {
            // The bar must be created with an Activity context, because the click casts mContext
            // to Activity.
            override fun onClick(v: View?) {
                (mContext as Activity).finish()
            }
        })
    }

    fun setTitleContent(title: String) {
        tvTitle?.text = title
    }
}
