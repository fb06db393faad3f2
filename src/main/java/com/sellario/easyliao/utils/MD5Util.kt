package com.sellario.easyliao.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * 小写十六进制的MD5
     */
    fun MD5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            val v = b.toInt() and 0xff
            if (v < 0x10) sb.append('0')
            sb.append(Integer.toHexString(v))
        }
        return sb.toString()
    }

    /**
     * 同MD5，空输入返回null（密码页用它判断是否填写）
     */
    fun stringToMD5(s: String): String? {
        if (s.isEmpty()) return null
        return MD5(s)
    }

    /**
     * 签名：取值不为空的项，按key升序，以 k=v 用 & 连接，再取小写MD5
     */
    fun getStringSignatureData(map: Map<String, String?>): String {
        val joined = map.entries
                .filter { !it.value.isNullOrEmpty() }
                .sortedBy { it.key }
                .joinToString("&") { it.key + "=" + it.value }
        return MD5(joined)
    }
}
