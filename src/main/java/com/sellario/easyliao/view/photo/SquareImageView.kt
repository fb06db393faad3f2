/*
 * An ImageView that always measures itself as a fixed square, whatever specs the parent passes, so
 * rows of four fill the screen width.
 */
package com.sellario.easyliao.view.photo

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.sellario.easyliao.utils.DensityUtil

@SuppressLint("AppCompatCustomView")
class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Fixed at construction. For example, if dip2px(2f) gives 6 on a 1080px-wide screen, the size
     * is (1080 - 6) / 4 = 268 px with integer division.
     */
    private  val mWidth = (DensityUtil.widthInPx - DensityUtil.dip2px(2f)) / 4

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(mWidth, mWidth)
    }
}
