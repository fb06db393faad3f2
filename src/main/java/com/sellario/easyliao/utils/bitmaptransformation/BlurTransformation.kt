/*
 * Blurs an image for Glide. Each transform call copies the incoming bitmap into a mutable
 * ARGB_8888 bitmap, runs RenderScript's ScriptIntrinsicBlur over it with the fixed radius, and
 * writes the result back into that copy. The RenderScript context is created once per instance and
 * reused by every call. The cache key, equals and hashCode depend only on the class and the
 * radius, so Glide treats instances with an equal radius as interchangeable.
 */
package com.sellario.easyliao.utils.bitmaptransformation

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 描述：实现高斯模糊的 Glide 扩展
 */

class BlurTransformation(context: Context, private val mRadius: Float) : BitmapTransformation() {

    private val mRender: RenderScript

    init {
        mRender = RenderScript.create(context)
    }

    /**
     * 转换
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The copy has to be mutable because copyTo writes into it, and ARGB_8888 gives four bytes
        // per pixel to match the U8_4 element. outWidth and outHeight are not used, so the result
        // keeps the source size.
        val blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        // 第一步：创建输入Allocation
        val input = Allocation.createFromBitmap(mRender, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED)
        // 第二步: 创建输出 Allocation
        val output = Allocation.createTyped(mRender, input.type)
        // 第三步：根据 RenderScript 创建高斯模糊的 ScriptIntrinsicBlur
        val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRender, Element.U8_4(mRender))
        // 设置输入源
        scriptIntrinsicBlur.setInput(input)
        // 设置高斯模糊的模糊半径
        scriptIntrinsicBlur.setRadius(mRadius)
        // 第四步：执行操作
        // scriptIntrinsicBlur设置的输入源会传入到这个输出之中
        scriptIntrinsicBlur.forEach(output)
        // 将输出的内容拷贝到bitmap中
        output.copyTo(blurredBitmap)
        // toTransform stays the image loader's, which pools or reuses it; only the copy is returned.
        return blurredBitmap
    }

    /**
     * 磁盘缓存键写入类名与模糊半径
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$mRadius".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.mRadius == mRadius

    override fun hashCode(): Int = javaClass.name.hashCode() * 31 + mRadius.hashCode()
}
