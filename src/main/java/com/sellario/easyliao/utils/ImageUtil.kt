/*
 * Holds small view and bitmap helpers: turning a drawable resource into a BitmapDrawable with
 * bounds set, enlarging a view's touch area through its parent's TouchDelegate, and rotating a
 * Bitmap into a new one.
 */
package com.sellario.easyliao.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.TouchDelegate
import android.view.View

object ImageUtil {

    /**
     * 根据资源id获得 Drawable
     */
    fun getDrawableByRes(res: Resources, resId: Int): Drawable {
        // If resId cannot be decoded to a bitmap, decodeResource returns null and reading its
        // width below throws.
        val bitmap = BitmapFactory.decodeResource(res, resId)
        val drawable = BitmapDrawable(res, bitmap)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        return drawable
    }

    fun setTouchDelegate(view: View, expandTouchWidth: Int) {
         val parentView = view.parent as View
         // 注意使用post方法等待View渲染完毕。否则在setTouchDelegate时view还没size
        parentView.post {
            val hitRect = Rect()
            view.getHitRect(hitRect)
             // For a 100x40 hit rect and an expandTouchWidth of 20, the delegated area becomes
             // 140x80.
             hitRect.top -= expandTouchWidth // 上下左右各增加expandTouchWidth
            hitRect.bottom += expandTouchWidth
            hitRect.left -= expandTouchWidth
            hitRect.right += expandTouchWidth
             // A parent holds only one TouchDelegate, so a later call for a sibling view replaces
             // this one.
             parentView.setTouchDelegate(TouchDelegate(hitRect, view))
        }
    }


    /**
     * 按指定角度旋转图片
     */
    fun rotateImageView(angle: Int, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        System.gc()
        // 旋转图片 动作
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

}
