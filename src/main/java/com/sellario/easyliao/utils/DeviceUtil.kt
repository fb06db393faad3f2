package com.sellario.easyliao.utils

import android.content.pm.PackageManager
import android.os.Build
import com.sellario.easyliao.base.MyApplication
import java.util.UUID

/**
 * Device and app facts, used as request headers and as the device id sent to the server.
 *
 * Every name is offered both as a function (getAppDeviceId()) and as a property (appDeviceId).
 * The properties carry other JVM getter names, so the two forms do not clash on the JVM; Java
 * callers use the functions (DeviceUtil.INSTANCE.getAppDeviceId()).
 *
 * Values are cut down to printable ASCII, because OkHttp rejects any other character in a header.
 */
object DeviceUtil {

    private const val DEFAULT_CHANNEL = "official"

    /**
     * 设备唯一编号：已保存的PHONE_DEVICE_ID，没有时生成一个UUID并保存，之后一直使用它
     */
    fun getAppDeviceId(): String? {
        val saved = ascii(SpUtil.getString(Constant.PHONE_DEVICE_ID))
        if (saved.isNotEmpty()) return saved
        val created = UUID.randomUUID().toString()
        SpUtil.putString(Constant.PHONE_DEVICE_ID, created)
        return created
    }

    /**
     * 手机型号
     */
    fun getDeviceModel(): String = ascii(Build.MODEL)

    /**
     * 系统版本
     */
    fun getOSVersion(): String = ascii(Build.VERSION.RELEASE)

    /**
     * App版本名
     */
    fun getAppVerName(): String {
        return try {
            val app = MyApplication.app
            ascii(app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * 手机品牌
     */
    fun getPhoneBrand(): String = ascii(Build.BRAND)

    val appDeviceId: String?
        @JvmName("appDeviceIdValue") get() = getAppDeviceId()

    val deviceId: String?
        get() = getAppDeviceId()

    val deviceModel: String
        @JvmName("deviceModelValue") get() = getDeviceModel()

    val OSVersion: String
        @JvmName("osVersionValue") get() = getOSVersion()

    val appVerName: String
        @JvmName("appVerNameValue") get() = getAppVerName()

    /**
     * 渠道名：保存的CHANNEL，否则清单里的UMENG_CHANNEL，否则默认渠道
     */
    val channel: String
        get() {
            val saved = ascii(SpUtil.getString(Constant.CHANNEL))
            if (saved.isNotEmpty()) return saved
            val fromManifest = try {
                val app = MyApplication.app
                app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                        .metaData?.get("UMENG_CHANNEL")?.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            val value = ascii(fromManifest)
            return if (value.isNotEmpty()) value else DEFAULT_CHANNEL
        }

    private fun ascii(value: String?): String {
        if (value == null) return ""
        return value.filter { it in ' '..'~' }.trim()
    }
}
