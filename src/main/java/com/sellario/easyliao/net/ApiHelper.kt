/*
 * Builds and caches Retrofit service proxies for the main API. getApi first looks in a small
 * LruCache keyed by the service interface class. On a miss it builds an OkHttp client through
 * OkHttpClientFactory, with an interceptor that stamps the stored user token and the device and
 * app details onto every request. It then wraps that client in Retrofit with Gson conversion and
 * RxJava2 call adapters and caches the created proxy. The token is read inside the interceptor, so
 * each request sends the token stored when it is made.
 */
package com.sellario.easyliao.net

import android.util.LruCache

import com.sellario.easyliao.utils.ConfigUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiHelper {
    /**
     * Holds at most 10 proxies; the least recently used one is evicted and rebuilt on its next
     * lookup.
     */
    private val apiCache = LruCache<Class<*>, Any>(10)
    private val baseUrl = ConfigUtil.getBaseUrl()

    fun <T> getApi(api: Class<T>): T? {
        if (apiCache[api] != null) {
            return apiCache[api] as T
        }
        val client = OkHttpClientFactory.build(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response? {
                val request = chain.request()
                // Headers are set on a copy of the request, and only that copy is passed on to
                // proceed.
                request.newBuilder().
                        header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)).
                        header("_plf", DeviceUtil.deviceModel).
                        header("channel", DeviceUtil.channel).
                        header("_os", "android").                      //操作系统平台
                        header("_ver", DeviceUtil.OSVersion).                      //操作系统版本
                        header("appVer", DeviceUtil.appVerName).                   //App软件版本号
                        header("_eqp", DeviceUtil.deviceId).                      //设备唯一编号
                        header("content-Type", "application/json").
                        method(request.method(), request.body()).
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
