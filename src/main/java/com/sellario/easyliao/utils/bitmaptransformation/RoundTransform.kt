/*
 * Gives an image rounded corners for Glide, either on all four corners or only on those picked by
 * CornerType. transform crops the source around its center to the requested aspect ratio, then
 * paints the crop through a BitmapShader onto a pooled or new bitmap. drawRoundRect then picks a
 * helper that builds the shape from rectangles and quarter-circle pie arcs. The border paint
 * exists only when borderWidth is positive and is drawn only for ALL.
 */
package com.sellario.easyliao.utils.bitmaptransformation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.sellario.easyliao.utils.DensityUtil

import java.security.MessageDigest

import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * 描述：Glide 圆角矩形图片转换
 */

class RoundTransform @JvmOverloads constructor( // 圆角大小
    radius: Int,
    borderWidth: Int,
    borderColor: Int,
    private val mCornerType: CornerType = CornerType.ALL
) : BitmapTransformation() {

    /**
     * 圆角类型
     */
    enum class CornerType {
        ALL,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }

    /**
     * Builds a transformation without a border: a width and color of 0 mean init creates no border
     * paint.
     */
    constructor(radius: Int, cornerType: CornerType) : this(radius, 0, 0, cornerType)

    /**
     * Property initializers and the init block run in declaration order. mDiameter must therefore
     * stay below mRadius, and init below mBorderWidth, or they would read 0 or be reset to 0.
     */
    private var mRadius = DensityUtil.dip2px(radius)

    // 圆角直径
    private val mDiameter = mRadius shl 1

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

    /**
     * The crop keeps the source resolution and only changes the aspect ratio. A 400x300 source
     * asked for 100x100 has ratios 1.0 and 1.33, so the else branch keeps a 300x300 area starting
     * at x 50. A 300x400 source asked for 200x100 takes the first branch and gives 300x150 at y
     * 125. Ratios within 0.1 of each other leave the source uncropped.
     */
    override fun transform(pool: BitmapPool, source: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        val resultWidth: Int
        val resultHeight: Int
        // 比例算法
        val ratio = outWidth / outHeight.toFloat()
        val sourceRatio = source.width / source.height.toFloat()
        if (abs(ratio - sourceRatio) > 0.1f) {
            //表里不一
            if (ratio > sourceRatio) {
                resultWidth = source.width
                // Multiplying before dividing matters here; dividing first in integers would give
                // 0 whenever outHeight is smaller than outWidth.
                resultHeight = source.width * outHeight / outWidth
            } else {
                resultWidth = (source.height * ratio).toInt()
                resultHeight = source.height
            }

        } else {
            resultWidth = source.width
            resultHeight = source.height
        }
        // 按照规定大小剪切图形的某个区域，生成新的图片
        val squaredBitmap = Bitmap.createBitmap(source, (source.width - resultWidth) shr 1, (source.height - resultHeight) shr 1,
            resultWidth, resultHeight)
        // 需要输出的大小
        var newBitmap = pool.get(resultWidth, resultHeight, Bitmap.Config.ARGB_8888)
        if (null == newBitmap) {
            newBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888)
        }
        // 将其 bitmap丢进画布
        val canvas = Canvas(newBitmap)
        // 创建画笔
        val paint = Paint()
        // 获取新的bitmap的渲染器
        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // 设置给画笔
        paint.shader = shader
        // 设置抗锯齿
        paint.isAntiAlias = true
        // 剪切圆角矩形
        drawRoundRect(canvas, paint, resultWidth.toFloat(), resultHeight.toFloat())
        return newBitmap
    }

    // 绘制圆角矩形
    private fun drawRoundRect(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // Each helper covers the body with rectangles, leaving the unrounded corners square. It
        // then fills each rounded corner with a 90-degree pie slice of a circle of diameter
        // mDiameter. Angles start at 3 o'clock and grow clockwise, so starts of 180, 270, 0 and 90
        // give the top-left, top-right, bottom-right and bottom-left slices.
        when (mCornerType) {
            RoundTransform.CornerType.LEFT_TOP -> {//左上角
                drawLeftTopCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.LEFT_BOTTOM -> {//左下角
                drawLeftBottomCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.RIGHT_TOP -> {//右上角
                drawRightTopCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.RIGHT_BOTTOM -> {//右下角
                drawRightBottomCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.LEFT -> {//左侧两个角为圆角
                drawLeftCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.RIGHT -> {//右侧两个角为圆角
                drawRightCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.BOTTOM -> {//下侧两个角为圆角
                drawBottomCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.TOP -> {//上侧两个角为圆角
                drawTopCorner(canvas, paint, width, height)
            }
            RoundTransform.CornerType.ALL -> {//四个角都为圆角
                // This is the only place the border paint is used; it strokes the same rectangle
                // with the same corner radius.
                canvas.drawRoundRect(RectF(0F, 0F, width, height), mRadius.toFloat(), mRadius.toFloat(), paint)

                // 有边框时沿同一圆角矩形描边
                if (null != mBorderPaint) {
                    canvas.drawRoundRect(
                        RectF(0F, 0F, width, height),
                        mRadius.toFloat(), mRadius.toFloat(), mBorderPaint!!
                    )
                }

            }
        }
    }

    // left top
    private fun drawLeftTopCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // Take width 300, height 150 and mRadius 20. This fills everything right of x 20, the left
        // strip below y 20, and the pie in the 40x40 box at the origin, so only the top-left
        // corner is cut away.
        canvas.drawRect(RectF(mRadius.toFloat(), 0F, width, height), paint)
        canvas.drawRect(RectF(0F, mRadius.toFloat(), mRadius.toFloat(), height), paint)
        canvas.drawArc(RectF(0F, 0F, mDiameter.toFloat(), mDiameter.toFloat()), 180F, 90F, true, paint)
    }

    // left bottom
    private fun drawLeftBottomCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // The top part spans the full width, and the bottom strip starts at x mRadius, leaving the
        // bottom-left square for the arc.
        canvas.drawRect(RectF(0F, 0F, width, height - mRadius), paint)
        canvas.drawRect(RectF(mRadius.toFloat(), height - mRadius, width, height), paint)
        canvas.drawArc(RectF(0F, height - mDiameter, mDiameter.toFloat(), height), 90F, 90F, true, paint)
    }

    // right top
    private fun drawRightTopCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // The left part runs to width minus mRadius, and the right strip starts at y mRadius,
        // leaving the top-right square for the arc.
        canvas.drawRect(RectF(0F, 0F, width - mRadius, height), paint)
        canvas.drawRect(RectF(width - mRadius, mRadius.toFloat(), width, height), paint)
        canvas.drawArc(RectF(width - mDiameter, 0F, width, mDiameter.toFloat()), 270F, 90F, true, paint)
    }

    // right bottom
    private fun drawRightBottomCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // The bottom strip stops at width minus mRadius, leaving the bottom-right square for the
        // arc.
        canvas.drawRect(RectF(0F, 0F, width, height - mRadius), paint)
        canvas.drawRect(RectF(0F, height - mRadius, width - mRadius, height), paint)
        canvas.drawArc(RectF(width - mDiameter, height - mDiameter, width, height), 0F, 90F, true, paint)
    }

    // left
    private fun drawLeftCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // The left strip runs from mRadius to height minus mRadius, so both left corner squares
        // are left to the two arcs.
        canvas.drawRect(RectF(mRadius.toFloat(), 0F, width, height), paint)
        canvas.drawRect(RectF(0F, mRadius.toFloat(), mRadius.toFloat(), height - mRadius), paint)
        canvas.drawArc(RectF(0F, 0F, mDiameter.toFloat(), mDiameter.toFloat()), 180F, 90F, true, paint)
        canvas.drawArc(RectF(0F, height - mDiameter, mDiameter.toFloat(), height), 90F, 90F, true, paint)
    }

    // right
    private fun drawRightCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // Mirrors drawLeftCorner: the right strip leaves both right corner squares to the arcs.
        canvas.drawRect(RectF(0F, 0F, width - mRadius, height), paint)
        canvas.drawRect(RectF(width - mRadius, mRadius.toFloat(), width, height - mRadius), paint)
        canvas.drawArc(RectF(width - mDiameter, 0F, width, mDiameter.toFloat()), 270F, 90F, true, paint)
        canvas.drawArc(RectF(width - mDiameter, height - mDiameter, width, height), 0F, 90F, true, paint)
    }

    // top
    private fun drawTopCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // The body starts at y mRadius, and a top strip fills the gap between the two corner
        // squares.
        canvas.drawRect(RectF(0F, mRadius.toFloat(), width, height), paint)
        canvas.drawRect(RectF(mRadius.toFloat(), 0F, width - mRadius, mRadius.toFloat()), paint)
        //左上角圆弧
        canvas.drawArc(RectF(0F, 0F, mDiameter.toFloat(), mDiameter.toFloat()), 180F, 90F, true, paint)
        //右上角圆弧
        canvas.drawArc(RectF(width - mDiameter, 0F, width, mDiameter.toFloat()), 270F, 90F, true, paint)
    }

    // bottom
    private fun drawBottomCorner(canvas: Canvas, paint: Paint, width: Float, height: Float) {
        // The body ends at height minus mRadius, and a bottom strip fills the gap between the two
        // corner squares.
        canvas.drawRect(RectF(0F, 0F, width, height - mRadius), paint)
        canvas.drawRect(RectF(mRadius.toFloat(), height - mRadius, width - mRadius, height), paint)
        //左下角圆弧
        canvas.drawArc(RectF(0F, height - mDiameter, mDiameter.toFloat(), height), 90F, 90F, true, paint)
        //右下角圆弧
        canvas.drawArc(RectF(width - mDiameter, height - mDiameter, width, height), 0F, 90F, true, paint)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // With mRadius 20 and no border, the key text is the class name followed by
        // 20,0.0,null,ALL; the color becomes the text null when there is no border paint.
        messageDigest.update("${javaClass.name}$mRadius,$mBorderWidth,${mBorderPaint?.color},$mCornerType".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is RoundTransform && other.mRadius == mRadius && other.mBorderWidth == mBorderWidth
            && other.mBorderPaint?.color == mBorderPaint?.color && other.mCornerType == mCornerType

    /**
     * The hash leaves out the border, but equal objects still get equal hashes because equality
     * requires the same radius and corner type.
     */
    override fun hashCode(): Int = (javaClass.name.hashCode() * 31 + mRadius) * 31 + mCornerType.hashCode()
}
