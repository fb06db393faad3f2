package com.sellario.easyliao.utils

import android.os.Environment
import com.sellario.easyliao.base.MyApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Storage state, camera photo files and file-name helpers for paths and URLs.
 */
class FileUtils private constructor() {

    /**
     * 外部存储是否可读写
     */
    val isExternalStorageAvailable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * An empty JPEG for the camera to write into, in a folder the FileProvider of
     * Constant.AUTHORITY shares: the app's external Pictures folder, or its cache folder when no
     * external storage is mounted.
     */
    fun createPhotoFile(): File {
        val app = MyApplication.app
        val external = if (isExternalStorageAvailable) app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) else null
        val dir = external ?: File(app.cacheDir, "photo")
        if (!dir.exists()) dir.mkdirs()
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File.createTempFile("IMG_${stamp}_", ".jpg", dir)
    }

    /**
     * Extension after the last dot of the file name, without query or fragment; "" when the name
     * has none, null for null. The case is kept.
     */
    fun getExtensionName(path: String?): String? {
        val name = getFileName(path) ?: return null
        val dot = name.lastIndexOf('.')
        return if (dot >= 0 && dot < name.length - 1) name.substring(dot + 1) else ""
    }

    /**
     * Last path segment of a path or URL, without query or fragment; null for null.
     */
    fun getFileName(path: String?): String? {
        if (path == null) return null
        val clean = path.substringBefore('#').substringBefore('?').trimEnd('/')
        return clean.substringAfterLast('/')
    }

    /**
     * Size of a local file as text ("512B", "1.5KB", "2.3MB", "1.1GB"); null when the path is
     * not a readable local file (for example a URL).
     */
    fun getFileSize(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.isFile) return null
        val size = file.length()
        return when {
            size < 1024 -> "${size}B"
            size < 1024L * 1024 -> String.format(Locale.US, "%.1fKB", size / 1024.0)
            size < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024))
            else -> String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024))
        }
    }

    companion object {
        val instance: FileUtils by lazy { FileUtils() }
    }
}
