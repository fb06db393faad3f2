/*
 * A bottom-navigation tab whose label carries its icon as a top compound drawable, plus a number
 * badge. It must come from XML so that onFinishInflate can find tv_tab and tv_dot. setTabData with
 * resource ids then stores the normal and selected drawables, and each setSelected call swaps
 * between them and plays a scale animation when selected. Until setTabData has run, both drawables
 * are null and the label shows no icon.
 */
package com.sellario.easyliao.view

import android.animation.AnimatorInflater
import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.utils.GlideUtil
import com.sellario.easyliao.utils.ImageUtil

/**
 * 主页tab自定义view
 */
class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    //最大显示数字,超过显示99+
    private val MAX_NUM = 99

    private var tvTab: TextView? = null
    private var tvDot: TextView? = null
    private var ivTab: ImageView? = null

    //drawable icon资源
    private var normal: Drawable? = null
    private var select: Drawable? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        tvTab = findViewById(R.id.tv_tab)
        tvDot = findViewById(R.id.tv_dot)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        //设置选中或取消
        tvTab!!.setCompoundDrawables(null, if (selected) select else normal, null, null)

        //选中时设置动画
        if (selected) {
            // A new animator is loaded for each selection, so repeated selections restart the
            // scale on the label.
            val animator = AnimatorInflater.loadAnimator(this.context, R.animator.scale_x_y)
            animator.setTarget(tvTab)
            animator.start()
        }
    }

    fun setTabData(content: String, @DrawableRes normalIcon: Int, @DrawableRes selectIcon: Int) {
        tvTab!!.text = content
        //调用ImageUtil获取Drawable资源
        normal = ImageUtil.getDrawableByRes(resources,normalIcon)
        select = ImageUtil.getDrawableByRes(resources,selectIcon)
    }

    /**
     * 更新主界面标签
     * @param context 上下文
     * @param iconView 当前标签Item
     * @param tabBean 这个标签的数据
     */
    fun setTabData(context: Activity, iconView: ImageView, tabBean: MenuEntity) {
        tvTab!!.text = tabBean.externalName
        // Chooses the URL by the iconView's current selected state, so call this after changing
        // that state; 30 is passed to GlideUtil unchanged.
        if (iconView.isSelected){
            GlideUtil.loadWrapImage(context,tabBean.icon.toString(),iconView,30)
        }else{
            GlideUtil.loadWrapImage(context,tabBean.unIcon.toString(),iconView,30)
        }
    }

    fun showNum(num: Int) {
        // Zero or negative counts hide the badge. For example, 5 shows 5 and 120 shows the
        // str_more_msg string.
        tvDot!!.visibility = if (num > 0) View.VISIBLE else View.GONE
        if (num > MAX_NUM) {
            //如果消息数大于最大显示数那么显示最大消息数+
            tvDot!!.text = context.resources.getString(R.string.str_more_msg)
        } else {
            tvDot!!.text = num.toString()
        }
    }
}
