/*
 * Creates and reuses Retrofit service proxies that send requests to devUrl with a set of auth and
 * device headers added to each one. For each service class it has not cached, getApi builds an
 * OkHttpClient through OkHttpClientFactory with a header-adding interceptor and a 10 MB cache. It
 * then keeps the proxy in an LRU map keyed by the interface class.
 */
package com.sellario.easyliao.http.net

import android.util.LruCache
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.SpUtil
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object TestApiHelper {

    private const val baseUrl = "http://192.168.169.175:8085/"
    private const val webpUrl = "http://webp.tunnel.example/"
    private const val appUrl = "http://192.168.169.48:8088/"
    private const val devUrl = "http://dev.api.example/"
    /**
     * Holds at most 10 service proxies. Asking for an eleventh class evicts the least recently
     * used one, and getApi rebuilds that proxy the next time it is requested.
     */
    private val apiCache: LruCache<Class<*>, Any> = LruCache(10)

    fun <T> getApi(api: Class<T>): T? {//单例模式
        // The unchecked cast holds because each entry is stored under the class its proxy was
        // created from.
        if (apiCache.get(api) != null) {
            return apiCache.get(api) as T?
        }
        // 添加公共请求参数
        val client = OkHttpClientFactory.build(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response? {

                val originRequest = chain.request()
                val requestBuilder = originRequest.newBuilder()?.apply {

                    // The token is read from SpUtil on every request, not once, so a client built
                    // before login still sends the current token. header() replaces any existing
                    // value with the same name.
                    this.header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
                        .header("_plf", DeviceUtil.deviceModel)
                        .header("channel", DeviceUtil.channel)
                        .header("_os", "android")
                        .header("_ver", DeviceUtil.OSVersion)
                        .header("appVer", DeviceUtil.appVerName)
                        .header("_eqp", DeviceUtil.deviceId)
                        .header("content-Type", "application/json")
                        .method(originRequest.method(), originRequest.body())
                }

                val request = requestBuilder?.build()
                return request?.let {
                    chain.proceed(it)
                }
            }

        }, 10)

        val retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(devUrl)
            .build()

        val create = retrofit.create(api)
        apiCache.put(api, create)
        return create
    }

}
