/*
 * Draws a square, circular countdown on top of a TextView: a filled disc, a thin outer ring, the
 * view's own text centred, and a round-capped arc whose sweep follows progress. start() posts a
 * Runnable that reschedules itself on the view's message queue. Each tick raises progress by one,
 * notifies the listener and redraws, and stop() removes the pending tick. The listener must be set
 * before start(), because the task only reschedules itself while a listener is present.
 */
package com.sellario.easyliao.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication

@SuppressLint("AppCompatCustomView")
class CircleProgressbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :TextView(context, attrs, defStyleAttr) {
    /**
     * Counts ticks from 0 to 100 and is never reset, so calling start() again after a full run
     * leaves it at 100.
     */
    private var progress: Int = 0
    private var circleColor: Int = 0
    private var progressLineColor: Int = 0
    private var progressLineWidth: Int = 0
    private var timeMillis: Long = 0
    private var outLineColor: Int = 0
    private var outLineWidth: Int = 0
    private val mPaint = Paint()
    private val mArcRect = RectF()
    private val bounds = Rect()
    private var listener: OnCountdownProgressListener? = null

    init {
        initialize()
    }
    private fun initialize () {
        mPaint.isAntiAlias = true
        circleColor = ContextCompat.getColor(MyApplication.app, R.color.c_f7f8f9)
        progressLineColor = ContextCompat.getColor(MyApplication.app, R.color.c_theme)
        outLineColor = ContextCompat.getColor(MyApplication.app, R.color.alpha)
        // Spread over 100 steps, this gives one tick every 3000 / 100 = 30 ms.
        timeMillis = 3000
        outLineWidth = 4
        progressLineWidth = 8
    }

    fun setCountDownListen(listener: OnCountdownProgressListener) {
        this.listener = listener
    }

    fun start() {
        post(changeTask)
    }

    fun stop() {
        removeCallbacks(changeTask)
    }

    private val changeTask = object : Runnable{
        override fun run() {
            // Dropping any queued copy first means two quick start() calls still produce only one
            // chain of ticks.
            removeCallbacks(this)
            progress ++
            if (progress < 0 || 100 < progress) {
                progress = 100
                return
            }
            // With no listener set, a tick only increments progress; it neither redraws nor posts
            // the next tick.
            listener?.let {
                it.onProgress(progress)
                invalidate()
                postDelayed(this, timeMillis/100)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.let { c ->
            getDrawingRect(bounds)
            // The radius is half the shorter side, so the circles fit a non-square view.
            val radius = if (bounds.height() > bounds.width()) bounds.width()/2 else bounds.height()/2
            // 画实心背景
            mPaint.style = Paint.Style.FILL
            mPaint.color = circleColor
            c.drawCircle(bounds.centerX().toFloat(), bounds.centerY().toFloat(), radius.toFloat() - outLineWidth, mPaint)
            // 画外圆
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = outLineWidth.toFloat()
            mPaint.color = outLineColor
            // The stroke is centred on its path, so an inset of half its width (4 / 2 = 2) puts
            // the ring between radius - 4 and radius, just touching the edge of the disc.
            c.drawCircle(bounds.centerX().toFloat(), bounds.centerY().toFloat(), radius.toFloat() - outLineWidth / 2, mPaint)
            // 画文字
            val textPaint = paint
            textPaint.color = currentTextColor
            textPaint.isAntiAlias = true   //设置抗锯齿
            textPaint.textAlign = Paint.Align.CENTER //居中对齐，意味着要从中心开始向左右两边画
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down until the glyphs are centred vertically on centerY.
            val baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2.toFloat()
            c.drawText(text.toString(), bounds.centerX().toFloat(), baseline, textPaint)
            // 画进度条
            mPaint.color = progressLineColor
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = progressLineWidth.toFloat()
            mPaint.strokeCap = Paint.Cap.ROUND    //绘制园弧头部为圆头
            mPaint.isAntiAlias = true
            // An inset of (4 + 8) / 2 = 6 px keeps the 8 px round-capped arc inside the view
            // bounds.
            val offset = (outLineWidth+progressLineWidth)/2
            mArcRect.set((bounds.left + offset).toFloat(),
                    (bounds.top + offset).toFloat(),
                    (bounds.right - offset).toFloat(),
                    (bounds.bottom - offset).toFloat())
            // The sweep is negative, so the arc grows counter-clockwise from 12 o'clock. For
            // example, progress 25 gives -360 * 25 / 100 = -90 degrees, a quarter turn.
            c.drawArc(mArcRect, -90f, (-360 * progress / 100).toFloat(), false, mPaint)
        }
    }

    //对view进行测量，该方法有两个参数
    //widthMeasureSpec水平方向上的规格要求
    //heightMeasureSpec 垂直方向上的规格要求
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view adds (4 + 8) * 4 = 48 px of room for the rings and then forces a square. For
        // example, a measured 100x40 becomes 148x88, which is then set to 148x148.
        val offset = (outLineWidth + progressLineWidth) * 4
        val width = measuredWidth + offset
        val height = measuredHeight + offset
        setMeasuredDimension(Math.max(width, height), Math.max(width, height))
    }

    interface OnCountdownProgressListener {
        fun onProgress(progress: Int)
    }
}
