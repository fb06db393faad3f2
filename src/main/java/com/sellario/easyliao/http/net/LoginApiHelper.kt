/*
 * Works like ApiHelper for login-side calls: it caches up to ten Retrofit services keyed by
 * interface class, each on a client whose interceptor adds the device and app headers. The
 * difference is the credential: it sets a token header to a fixed empty string instead of sending
 * the stored user token as Authorization. Its cache is separate from ApiHelper's, so the same
 * interface class can be built in both with different headers.
 */
package com.sellario.easyliao.http.net

import android.util.LruCache
import com.sellario.easyliao.utils.DeviceUtil
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object LoginApiHelper {
    private val apiCache: LruCache<Class<*>, Any> = LruCache(10)
    /**
     * Read once at object init, like ApiHelper's base URL.
     */
    private val baseUrl = ConfigUtil.getBaseUrl()
    fun <T> getApi(api: Class<T>): T? {
        if (apiCache.get(api) != null) return apiCache.get(api) as T//缓存的key是class
        var client = OkHttpClientFactory.build(
            object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    //原始请求
                    var request = chain.request()
                    //修改新请求
                    var newRequest = request.newBuilder().apply {
                        // Unlike ApiHelper there is no method() call; newBuilder() already carries
                        // the original method and body.
                        header("token", "")
                            .header("_plf", DeviceUtil.getDeviceModel())
                            .header("_os", "android")
                            .header("version", "v2.1.0")
                            .header("_ver", DeviceUtil.getOSVersion())
                            .header("appVer", DeviceUtil.getAppVerName())
                            .header("content-Type", "application/json")
                    }.build()
                    return chain.proceed(newRequest)
                }
            }
            , 10)
        val service = Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl).build().create(api)
        // Later calls for this class return this instance until the cache evicts it.
        apiCache.put(api, service)
        return service
    }
}
