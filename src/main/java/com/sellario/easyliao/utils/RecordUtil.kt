package com.sellario.easyliao.utils

import android.os.Environment
import java.io.File
import java.io.IOException

/**
 * 查找系统通话录音文件
 *
 * The phone's own call recorder writes one audio file per call into a folder that depends on the
 * brand. The file of a call is the newest audio file in those folders whose name holds the dialled
 * number (digits only) and that was last written between the call's start and a little after its
 * end (the recorder closes the file after the call has ended).
 */
object RecordUtil {

    /** 通话结束后录音文件可能晚一点才写完 */
    private const val END_SLACK_MS = 15_000L

    /** brand-specific recorder folders under the external storage root, then common ones */
    private val BRAND_DIRS = mapOf(
        "xiaomi" to listOf("MIUI/sound_recorder/call_rec", "MIUI/sound_recorder"),
        "redmi" to listOf("MIUI/sound_recorder/call_rec", "MIUI/sound_recorder"),
        "huawei" to listOf("Sounds/CallRecord", "record", "Recordings/Call"),
        "honor" to listOf("Sounds/CallRecord", "record", "Recordings/Call"),
        "oppo" to listOf("Recordings/Call Recordings", "Music/Recordings/Call Recordings", "Recordings"),
        "oneplus" to listOf("Recordings/Call Recordings", "Record/PhoneRecord", "Music/Recordings/Call Recordings"),
        "realme" to listOf("Recordings/Call Recordings", "Music/Recordings/Call Recordings"),
        "vivo" to listOf("Record/Call", "Recordings/Record/Call", "录音/通话录音"),
        "meizu" to listOf("Recorder/call", "Recorder"),
        "samsung" to listOf("Recordings/Call", "Call", "Sounds")
    )

    private val COMMON_DIRS = listOf(
        "Recordings/Call", "Recordings/Call Recordings", "Music/Recordings/Call Recordings",
        "CallRecord", "CallRecordings", "PhoneRecord", "Record/Call", "Sounds/CallRecord",
        "MIUI/sound_recorder/call_rec", "Recorder/call"
    )

    private val AUDIO_EXTENSIONS = setOf("mp3", "amr", "m4a", "aac", "wav", "3gp", "3gpp", "ogg", "opus", "awb")

    /**
     * 根据号码和通话时间找到录音文件，没有找到返回null
     *
     * @param phone 拨打的号码
     * @param startMs 接通时间（毫秒）
     * @param endMs 挂断时间（毫秒）
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getFile(phone: String?, startMs: Long, endMs: Long): File? {
        val root = Environment.getExternalStorageDirectory() ?: return null
        return findIn(root, DeviceUtil.getPhoneBrand(), phone, startMs, endMs)
    }

    /**
     * Looks through the recorder folders of [brand] (then the common ones) below [root].
     */
    @Throws(IOException::class)
    private fun findIn(root: File, brand: String?, phone: String?, startMs: Long, endMs: Long): File? {
        val digits = phone?.filter { it.isDigit() } ?: ""
        if (digits.isEmpty()) return null
        val dirs = LinkedHashSet<String>()
        BRAND_DIRS[brand?.lowercase() ?: ""]?.let { dirs.addAll(it) }
        dirs.addAll(COMMON_DIRS)
        var best: File? = null
        for (name in dirs) {
            val dir = File(root, name)
            if (!dir.isDirectory) continue
            val files = dir.listFiles() ?: throw IOException("cannot read ${dir.path}")
            for (f in files) {
                if (!f.isFile || f.extension.lowercase() !in AUDIO_EXTENSIONS) continue
                if (!f.name.filter { it.isDigit() }.contains(digits)) continue
                val modified = f.lastModified()
                if (modified < startMs || modified > endMs + END_SLACK_MS) continue
                if (best == null || modified > best.lastModified()) best = f
            }
        }
        return best
    }
}
