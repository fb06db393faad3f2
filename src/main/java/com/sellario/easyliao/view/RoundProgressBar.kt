/*
 * Draws a circular progress indicator: a background ring, an arc or filled sector for the
 * progress, and optionally a centred percentage. Appearance comes from XML attributes read once at
 * construction. Progress and max are synchronized properties; setting progress clamps it to max
 * and posts an invalidate, so it can be called from any thread. Set max before progress, because
 * the clamp uses the max in force at that moment and changing max later leaves progress untouched.
 */
package com.sellario.easyliao.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.sellario.easyliao.R

class RoundProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    // 画笔对象
    private val paint: Paint = Paint()

    // 圆环的颜色
    var cricleColor: Int = 0

    // 圆环进度的颜色
    var cricleProgressColor: Int = 0

    /**
     * Colour of the percentage text while it reads 0%; textColor is used for any value above that.
     */
    private var textPendingColor = 0

    // 中间进度百分比的字符串的颜色
    var textColor: Int = 0

    // 中间进度百分比的字符串的字体
    var textSize: Float = 0.toFloat()

    // 圆环的宽度
    var roundWidth: Float = 0.toFloat()

    // 最大进度
    var max: Int = 100
        @Synchronized get() = field
        @Synchronized set(max) {
            if (max < 0) {
                throw IllegalArgumentException("max not less than 0")
            }
            field = max
        }

    // 当前进度
    var progress: Int = 0
        @Synchronized get() = field
        @Synchronized set(progress) {
            var progress = progress
            if (progress < 0) {
                throw IllegalArgumentException("progress not less than 0")
            }
            // A value above max is stored as max; for example, 150 with max 100 becomes 100.
            // Negative values throw.
            if (progress > max) {
                progress = max
            }
            if (progress <= max) {
                field = progress
                postInvalidate()
            }

        }

    // 是否显示中间的进度
    private var textIsDisplayable: Boolean = false

    // 进度的风格，实心或者空心
    private var bgType: Int = 0

    companion object {
        /**
         * Values of bgType: STROKE draws the progress as an arc of the ring, and FILL draws it as
         * a filled pie sector.
         */
        val STROKE = 0
        val FILL = 1
    }

    init {
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // Without attrs every field but max (100, as in XML) keeps its zero default, including the
        // colours and textIsDisplayable.
        if (attrs != null) {
            val mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
            //获取自定义属性值
            cricleColor = mTypeArray.getColor(R.styleable.RoundProgressBar_ringColor, context.resources.getColor(R.color.c_70))
            cricleProgressColor = mTypeArray.getColor(R.styleable.RoundProgressBar_ringProgressColor, context.resources.getColor(R.color.c_theme))
            textColor = mTypeArray.getColor(R.styleable.RoundProgressBar_textColor, context.resources.getColor(R.color.c_theme))
            textPendingColor = mTypeArray.getColor(R.styleable.RoundProgressBar_textPendingColor, context.resources.getColor(R.color.c_70))
            textSize = mTypeArray.getDimension(R.styleable.RoundProgressBar_textSize, 10.0f)
            roundWidth = mTypeArray.getDimension(R.styleable.RoundProgressBar_ringWidth, 2.0f)
            max = mTypeArray.getInteger(R.styleable.RoundProgressBar_max, 100)
            textIsDisplayable = mTypeArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true)
            bgType = mTypeArray.getInt(R.styleable.RoundProgressBar_bgType, STROKE)
            mTypeArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The same value serves as the y coordinate, so the ring is vertically centred only when
        // the view is as tall as it is wide.
        val centre = width / 2 // 获取圆心的x坐标
        // Inset by the stroke width. For example, width 200 and roundWidth 10 give centre 100,
        // radius 90 and an oval spanning 10 to 190.
        val radius = (centre - roundWidth).toInt() // 圆环的半径
        paint.color = cricleColor // 设置圆环的颜色
        paint.style = Paint.Style.STROKE // 设置空心
        paint.strokeWidth = roundWidth // 设置圆环的宽度
        paint.isAntiAlias = true // 消除锯齿
        canvas.drawCircle(centre.toFloat(), centre.toFloat(), radius.toFloat(), paint) // 画出圆环

        /**
         * 画圆弧 ，画圆环的进度
         */

        // 设置进度是实心还是空心
        paint.strokeWidth = roundWidth // 设置圆环的宽度
        paint.color = cricleProgressColor  // 设置进度的颜色
        val oval = RectF(centre - radius.toFloat(), centre - radius.toFloat(), centre + radius.toFloat(), centre + radius.toFloat())  // 用于定义的圆弧的形状和大小的界限

        if (bgType == STROKE) {
            paint.style = Paint.Style.STROKE
            // Integer maths multiplies before dividing: progress 30 of 100 sweeps 108 degrees,
            // while 1 of 7 gives 360/7 = 51. The sweep starts at 3 o'clock and runs clockwise.
            canvas.drawArc(oval, 0f, (360 * progress / max).toFloat(), false, paint)  // 根据进度画圆弧
        } else if (bgType == FILL) {
            paint.style = Paint.Style.FILL_AND_STROKE
            if (progress != 0)
                canvas.drawArc(oval, 0f, (360 * progress / max).toFloat(), true, paint)  // 根据进度画圆弧
        }

        /**
         * 画出进度百分比
         */

        if (textIsDisplayable ) {
            paint.strokeWidth = 0f
            // Float division avoids truncating to zero: 1 of 7 gives 14.28, shown as 14%.
            val percent = (progress.toFloat() / max.toFloat() * 100).toInt()  // 中间的进度百分比，先转换成float
            if(percent == 0){
                paint.color = textPendingColor
            }else{
                paint.color = textColor // 设置进度百分比字体的颜色
            }

            paint.textSize = textSize  // 设置字体大小

            val textWidth = paint.measureText("$percent%")   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

            // Subtracting half the text width centres the text horizontally, and adding half the
            // text size lowers the baseline so the glyphs sit roughly on the centre.
            canvas.drawText("$percent%", centre - textWidth / 2, centre + textSize/2, paint) // 画出进度百分比
        }
    }

}
