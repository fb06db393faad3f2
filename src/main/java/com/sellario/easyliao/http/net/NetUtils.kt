package com.sellario.easyliao.http.net

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.sellario.easyliao.base.MyApplication

object NetUtils {

    private val connectivityManager: ConnectivityManager?
        get() = MyApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /**
     * 是否有可用的网络连接
     */
    fun isNetworkConnected(): Boolean {
        val info = connectivityManager?.activeNetworkInfo ?: return false
        return info.isConnected
    }

    /**
     * 当前网络是否为WiFi
     */
    fun isWifiConnected(): Boolean {
        val info = connectivityManager?.activeNetworkInfo ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * 是否插有可用的SIM卡
     */
    fun hasSimCard(ctx: Context): Boolean {
        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return false
        return tm.simState == TelephonyManager.SIM_STATE_READY
    }
}
