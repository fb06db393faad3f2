/*
 * Creates and caches Retrofit implementations of API interfaces. On a cache miss, getApi builds a
 * client that stamps every request with the stored token and device headers. It then builds a
 * Retrofit instance on ConfigUtil.baseUrl with Gson conversion and RxJava2 call adapters.
 */
package com.sellario.easyliao.net

import android.util.LruCache

import com.sellario.easyliao.utils.ConfigUtil
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil

import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object UserApiHelper {

    /**
     * Holds at most 10 implementations. The least recently used one is evicted and, on its next
     * request, rebuilt with a new client.
     */
    private val apiCache = LruCache<Class<*>, Any>(10)
    private val baseUrl = ConfigUtil.baseUrl

    //dev
    private val devUrl = "http://dev-app.chat.example/"
    //测试环境
    private val testUrl = "https://test.chat.example/"


    fun <T> getApi(api: Class<T>): T? {

        if (apiCache.get(api) != null) {
            return apiCache[api] as T
        } else {
            val client = OkHttpClientFactory.build(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response? {
                    val builder = chain.request().newBuilder()
                    // The token is read on every request, so a changed token applies without
                    // rebuilding the cached API. header() replaces any same-named header already
                    // on the request.
                    builder.header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
                        .header("_plf", DeviceUtil.deviceModel)
                        .header("channel", DeviceUtil.channel)
                        .header("_os", "android")
                        .header("_ver", DeviceUtil.getOSVersion())
                        .header("appVer", DeviceUtil.appVerName)
                        .header("_eqp", DeviceUtil.deviceId)
                        .header("content-type", "application/json")
                    val request = builder.build()
                    return if (request != null) {
                        chain.proceed(request)
                    } else
                        null

                }

            }, 10)

            val retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()

            val retrofitApi = retrofit.create(api)
            apiCache.put(api, retrofitApi)
            return retrofitApi
        }


    }
}
