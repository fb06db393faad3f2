/*
 * Builds a settings row from XML attributes: a left icon and label, right text and image, a
 * switch, a bottom divider and a small badge view. All attributes are read and the typed array
 * recycled before the layout is inflated into this ConstraintLayout. The child references kept in
 * fields are what the public setters later update. The setters only change text or badge
 * visibility; the switch itself is exposed through a property so callers can attach their own
 * listeners.
 */
package com.sellario.easyliao.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.support.constraint.ConstraintLayout
import com.sellario.easyliao.R
import com.sellario.easyliao.utils.JudgeUtil

class MySetItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var tvRight: TextView? = null
    private var tvLeft: TextView? = null
    private var switchV: Switch? = null
    private var vNew: ImageView? = null

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MySetItemView)
        val leftText: String? = array.getString(R.styleable.MySetItemView_leftText)
        val rightText: String? = array.getString(R.styleable.MySetItemView_rightText)
        // A missing icon attribute yields 0, which setLeftImage and setRightImage treat as a
        // signal to hide the image.
        val leftResId: Int = array.getResourceId(R.styleable.MySetItemView_leftIcon, 0)
        val rightImageResId: Int = array.getResourceId(R.styleable.MySetItemView_rightImage, 0)
        val isRightImageVisible: Boolean = array.getBoolean(R.styleable.MySetItemView_rightImageVisible, true)
        val isSwitchVisible: Boolean = array.getBoolean(R.styleable.MySetItemView_switchVisible, false)
        val isBottomLineVisible: Boolean = array.getBoolean(R.styleable.MySetItemView_visibleBottomLine, true)
        val isUpdateVisible: Boolean = array.getBoolean(R.styleable.MySetItemView_visibleNew, false)
        array.recycle()

        // Passing this as root attaches the layout to this view and returns this view, so the
        // lookups below search its children.
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_my_set_item_view, this)
        val imgLeft: ImageView = inflate.findViewById(R.id.img_left)
        tvRight = inflate.findViewById(R.id.tv_right)
        tvLeft = inflate.findViewById(R.id.tv_left)
        val imgRight: ImageView = inflate.findViewById(R.id.img_right)
        switchV = inflate.findViewById(R.id.switch_bt)
        val viewLine: View = inflate.findViewById(R.id.line)

        setLeftImage(imgLeft, leftResId)
        setRightImage(imgRight, rightImageResId)
        tvLeft!!.text = leftText
        tvRight!!.text = rightText
        // Runs after setRightImage and overrides the visibility it set, so the XML flag decides
        // the final state even when no right image id was given.
        imgRight.visibility = if (isRightImageVisible) View.VISIBLE else View.GONE
        switchV!!.visibility = if (isSwitchVisible) View.VISIBLE else View.GONE
        viewLine.visibility = if (isBottomLineVisible) View.VISIBLE else View.GONE
        vNew = inflate.findViewById(R.id.v_new)
        vNew!!.visibility = if (isUpdateVisible) View.VISIBLE else View.GONE
        // Makes the whole row take touches and show its pressed state, even before a click
        // listener is set.
        isClickable = true
    }

    private fun setLeftImage(imgLeft: ImageView, leftResId: Int) {
        if (leftResId != 0) {
            imgLeft.visibility = View.VISIBLE
            imgLeft.setImageResource(leftResId)
        } else {
            imgLeft.visibility = View.GONE
        }
    }

    private fun setRightImage(imgRight: ImageView, rightResId: Int) {
        if (rightResId != 0) {
            imgRight.visibility = View.VISIBLE
            imgRight.setImageResource(rightResId)
        } else {
            imgRight.visibility = View.GONE
        }
    }

    /**
     * 设置内容
     */
    fun setRightText(rightText: String?) {
        // Text that JudgeUtil.valid rejects leaves the label as it was instead of clearing it.
        if (tvRight != null && JudgeUtil.valid(rightText)) {
            tvRight!!.text = rightText
        }
    }

    fun setLeftText(leftText: String?) {
        if (tvLeft != null && JudgeUtil.valid(leftText)) {
            tvLeft!!.text = leftText
        }
    }

    /**
     * Non-null once init has run, since switchV is assigned there; callers set the checked state
     * and listeners on it directly.
     */
    val switch: Switch get() = switchV!!

    /**
     * 更新入口
     */
    fun setUpdateVisible(visible: Boolean) {
        if (vNew != null) {
            vNew!!.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

}
