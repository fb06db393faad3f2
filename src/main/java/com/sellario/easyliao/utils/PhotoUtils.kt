package com.sellario.easyliao.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import com.sellario.easyliao.base.MyApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object PhotoUtils {

    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * Scales the picture down to at most 1280 px on its longer side, turns it upright by its EXIF
     * orientation and writes it as a JPEG into the cache folder. Returns the new file's path, or
     * the given path when the picture cannot be read or written.
     */
    fun compressImageUpload(path: String): String {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return path

        var sample = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return path

        val longer = Math.max(bitmap.width, bitmap.height)
        if (longer > MAX_SIDE) {
            val scale = MAX_SIDE.toFloat() / longer
            val scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.width * scale), Math.round(bitmap.height * scale), true)
            if (scaled != bitmap) bitmap.recycle()
            bitmap = scaled
        }
        val degree = readDegree(path)
        if (degree != 0) {
            val rotated = ImageUtil.rotateImageView(degree, bitmap)
            if (rotated != null && rotated != bitmap) {
                bitmap.recycle()
                bitmap = rotated
            }
        }

        val dir = File(MyApplication.app.cacheDir, "upload")
        if (!dir.exists()) dir.mkdirs()
        val out = File(dir, "upload_" + System.currentTimeMillis() + ".jpg")
        return try {
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            out.absolutePath
        } catch (e: IOException) {
            path
        } finally {
            bitmap.recycle()
        }
    }

    private fun readDegree(path: String): Int {
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            0
        }
    }
}
