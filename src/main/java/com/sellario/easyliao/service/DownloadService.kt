package com.sellario.easyliao.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.ResultReceiver
import com.sellario.easyliao.http.net.OkHttpClientFactory
import com.sellario.easyliao.utils.FileUtils
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 下载新版本安装包：extras "url"（下载地址）和 "receiver"（DownloadReceiver）。
 * 在后台线程下载到外部存储的下载目录，进度（0-100）、完成（文件路径）、失败都经receiver送回。
 */
class DownloadService : Service() {

    companion object {
        const val UPDATE_PROGRESS = 1
        const val DOWNLOAD_DONE = 2
        const val DOWNLOAD_FAILED = 3
        const val KEY_PROGRESS = "progress"
        const val KEY_PATH = "path"
        const val APK_NAME = "easyliao-update.apk"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("url")
        val receiver = intent?.getParcelableExtra<ResultReceiver>("receiver")
        Thread({
            try {
                download(url, receiver)
            } finally {
                stopSelf(startId)
            }
        }, "DownloadService").start()
        return START_NOT_STICKY
    }

    private fun download(url: String?, receiver: ResultReceiver?) {
        if (url.isNullOrEmpty()) {
            receiver?.send(DOWNLOAD_FAILED, null)
            return
        }
        val dir = (if (FileUtils.instance.isExternalStorageAvailable) getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) else null)
            ?: File(cacheDir, "download")
        if (!dir.exists()) dir.mkdirs()
        val apk = File(dir, APK_NAME)
        val part = File(dir, "$APK_NAME.part")
        try {
            val response = OkHttpClientFactory.build().newCall(Request.Builder().url(url).build()).execute()
            response.use {
                val body = it.body()
                if (!it.isSuccessful || body == null) throw IOException("HTTP " + it.code())
                val total = body.contentLength()
                var read = 0L
                var lastSent = -1
                body.byteStream().use { input ->
                    FileOutputStream(part).use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            if (total > 0) {
                                val progress = (read * 100 / total).toInt()
                                if (progress != lastSent) {
                                    lastSent = progress
                                    receiver?.send(UPDATE_PROGRESS, Bundle().apply { putInt(KEY_PROGRESS, progress) })
                                }
                            }
                        }
                    }
                }
                if (total > 0 && read != total) throw IOException("incomplete download")
            }
            if (apk.exists()) apk.delete()
            if (!part.renameTo(apk)) throw IOException("cannot move the download")
            receiver?.send(DOWNLOAD_DONE, Bundle().apply { putString(KEY_PATH, apk.absolutePath) })
        } catch (e: IOException) {
            part.delete()
            receiver?.send(DOWNLOAD_FAILED, null)
        }
    }
}
