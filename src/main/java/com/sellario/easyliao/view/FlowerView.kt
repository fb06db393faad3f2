/*
 * Draws falling flower bitmaps over a transparent SurfaceView from a background thread. The
 * surface callbacks drive that thread: surfaceCreated starts the loop in run, surfaceChanged
 * empties the flower list, and surfaceDestroyed clears mFlag so the loop ends. Every 100 ms run
 * clears the canvas, then draws and moves each flower down. It drops flowers that pass the bottom,
 * posts the frame and adds one new flower above the top edge.
 */
package com.sellario.easyliao.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.sellario.easyliao.R
import java.util.Random

class FlowerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    SurfaceView(context, attrs, defStyleAttr),
    SurfaceHolder.Callback, Runnable {

    /**
     * 控制线程的标志
     */
    private var mFlag = true
    private var mHolder: SurfaceHolder? = null

    /**
     * 保存花朵位置的集合
     */
    private var mFlowers: MutableList<PointF>? = null
    private var mRandom: Random? = null

    /**
     * 花朵的图片
     */
    private var mBitmap: Bitmap? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        mHolder = holder
        // Registers this view for the surface callbacks, which start and stop the drawing thread.
        mHolder!!.addCallback(this)

        //支持透明背景
        setZOrderOnTop(true)
        mHolder!!.setFormat(PixelFormat.TRANSLUCENT)

    mFlowers = ArrayList()

        mRandom = Random()

        //加载花朵的图片资源
        mBitmap = BitmapFactory.decodeResource(resources, R.mipmap.frlower_red)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Reset to true because surfaceDestroyed leaves it false; each surface creation starts a
        // fresh thread running run.
        mFlag = true
        //启动线程
        Thread(this).start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Drops existing flowers so they are not drawn at positions computed for the previous
        // size.
        mFlowers!!.clear()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mFlag = false
    }

    override fun run() {
        while (mFlag) {
            try {
                //每隔100ms屏幕刷新一次
                Thread.sleep(100)

                // lockCanvas can return null while the surface is unavailable; that pass then
                // draws nothing and adds no flower.
                val canvas = mHolder!!.lockCanvas()
                var f: PointF? = null
                if (canvas != null) {
                    //清屏
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                    //绘制花瓣下落的动画
                    val itf = mFlowers!!.iterator()
                    while (itf.hasNext()) {
                        f = itf.next()
                        canvas.drawBitmap(mBitmap!!, f.x, f.y, null)
                        // Each flower falls between height/50 and 2*height/50 - 1 pixels per
                        // frame; for a height of 1000 that is 20 to 39 px every 100 ms.
                        val i = mRandom!!.nextInt(height / 50) + height / 50
                        f.y += i.toFloat()
                        //移除已经走完了的花朵
                        if (f.y >= height) itf.remove()
                    }

                    //绘制画料以后必须提交
                    mHolder!!.unlockCanvasAndPost(canvas)
                    //添加一朵花
                    addFlower()
                    if (mFlowers!!.isNotEmpty()) {
                        //移除已经走完了的花朵
                        if (f != null && f.y >= height) {
                            mFlowers!!.remove(f)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    private fun addFlower() {
        val point = PointF()
        // x falls in 0 until width, and a y of minus the bitmap height places the flower just
        // above the top edge so it slides into view.
        point.x = mRandom!!.nextInt(width).toFloat()
        point.y = -mBitmap!!.height.toFloat()
        mFlowers!!.add(point)
    }
}
