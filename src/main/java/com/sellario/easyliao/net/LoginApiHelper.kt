/*
 * Builds and caches Retrofit service proxies whose requests carry device and app headers but not
 * the stored user token. It follows ApiHelper: a 10-entry LruCache keyed by interface class, an
 * OkHttp client from OkHttpClientFactory with a header-adding interceptor, and Gson conversion and
 * RxJava2 adapters against the configured base URL. The interceptor sends a fixed token header
 * where ApiHelper sends the stored Authorization value.
 */
package com.sellario.easyliao.net

import android.util.LruCache

import com.sellario.easyliao.utils.ConfigUtil
import com.sellario.easyliao.utils.DeviceUtil

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object LoginApiHelper {
    private val apiCache = LruCache<Class<*>, Any>(10)
    private val baseUrl =  ConfigUtil.getBaseUrl()
    private val devtUrl = "http://dev-app.chatvendor.example/"
    private val testUrl = "https://test.chatvendor.example/"

    /**
     * Same lookup as ApiHelper.getApi but with its own cache, so one interface class can have a
     * separate proxy in each helper.
     */
    fun <T> getApi(api: Class<T>) : T? {
        if (apiCache[api] != null) {
            return apiCache[api] as T
        }
        val client = OkHttpClientFactory.build(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response? {
                // newBuilder copies the method, URL and body from the original request, so only
                // the headers change.
                chain.request().newBuilder().
                        header("token", "").
                        header("_plf", DeviceUtil.deviceModel).
                        header("channel", DeviceUtil.channel).
                        header("_os", "android").                      //操作系统平台
                        header("_ver", DeviceUtil.OSVersion).                      //操作系统版本
                        header("appVer", DeviceUtil.appVerName).                   //App软件版本号
                        header("_eqp", DeviceUtil.deviceId).                      //设备唯一编号
                        header("content-Type", "application/json").
                        build()?.let { return chain.proceed(it) }
                return null
            }
        },10)

        val t = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create() as Converter.Factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create() as CallAdapter.Factory)
                .baseUrl(baseUrl)
                .build().create(api)
        apiCache.put(api, t)

        return t
    }

}
