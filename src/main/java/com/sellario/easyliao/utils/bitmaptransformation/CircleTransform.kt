/*
 * Turns an image into a circle for Glide, optionally ringed by a border. The border paint is built
 * once in init, and only when borderWidth is positive, with the width scaled by the system display
 * density. transform then crops a centered square from the source, paints it through a
 * BitmapShader as a filled circle onto a pooled or new bitmap, and strokes the border over it. The
 * cache key and equals both use the border width and color.
 */
package com.sellario.easyliao.utils.bitmaptransformation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

import kotlin.jvm.JvmOverloads
import kotlin.math.min

/**
 * 描述：Glide 圆形图片转换
 */

class CircleTransform @JvmOverloads constructor(
    borderWidth: Int = 0 /* 边框宽度 */
    , borderColor: Int = 0) /* 边框颜色*/ : BitmapTransformation() {
    // 边框宽度大小，不给默认为0
    private var mBorderWidth = 0F

    // 画笔
    private var mBorderPaint: Paint? = null

    // 初始化边框画笔
    init {
        // 如果传进来的 大于0 说明需要边框，否则不需要
        if (borderWidth > 0) {
            // 根据显示密度度最边框边框大小的倍数
            mBorderWidth = borderWidth * Resources.getSystem().displayMetrics.density
            // 创建画笔
            mBorderPaint = Paint()
            // 防止抖动，让颜色更加平滑
            mBorderPaint?.isDither = true
            // 设置抗锯齿
            mBorderPaint?.isAntiAlias = true
            // 画笔颜色
            mBorderPaint?.color = borderColor
            // 设置 画笔样式
            mBorderPaint?.style = Paint.Style.STROKE
            // 设置画笔的宽度
            mBorderPaint?.strokeWidth = mBorderWidth
        }
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return circleCrop(pool, toTransform)
    }

    /**
     * The side is the shorter source edge minus half the border width, truncated. For a 200x300
     * source with a 6 px border, side is 197 and r is 98.5, cropped from offset (1, 51). The
     * border circle radius is r minus half the stroke width, 95.5 here, so the stroke, which
     * straddles the path, ends exactly at the bitmap edge.
     */
    private fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        // 如果为空，证明参数异常，直接返回空
        if (null == source) {
            return null
        }
        // 同时获取 原始图像的 宽度和高度的最小值
        val size = min(source.width, source.height)

        // 裁剪边长减去边框宽度的一半
        val side = (size - mBorderWidth / 2).toInt()
        // 半径
        val r = side / 2F
        // 按照规定大小剪切图形的某个区域，生成新的图片
        val squaredBitmap = Bitmap.createBitmap(source, (source.width - side) shr 1, (source.height - side) shr 1, side, side)
        // A pooled bitmap of the needed size is tried first, and a new one is made only when the
        // pool hands back none.
        var result: Bitmap? = pool.get(side, side, Bitmap.Config.ARGB_8888)
        // 如果没有获取到，我们就根据计算的大小生成一个bitmap
        if (null == result) {
            // 创建一个空的Bitmap
            result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        }
        // 将其 bitmap丢进画布
        val canvas = Canvas(result!!)
        // 创建画笔
        val paint = Paint()
        // 渲染器
        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // 设置给画笔
        paint.shader = shader
        // 设置抗锯齿
        paint.isAntiAlias = true
        // 剪切圆形区域
        canvas.drawCircle(r, r, r, paint)
        // 最后一步：设置边框
        if (null != mBorderPaint) {
            // 圆形的半径要减去线宽的一半
            val radius = r - mBorderWidth / 2
            // 按照原有的大小在画一个 最新的圆形
            canvas.drawCircle(r, r, radius, mBorderPaint!!)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$mBorderWidth,${mBorderPaint?.color}".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is CircleTransform && other.mBorderWidth == mBorderWidth && other.mBorderPaint?.color == mBorderPaint?.color

    override fun hashCode(): Int = javaClass.name.hashCode() * 31 + mBorderWidth.hashCode()
}
