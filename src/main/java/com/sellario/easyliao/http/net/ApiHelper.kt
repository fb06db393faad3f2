/*
 * Builds and caches one Retrofit service per interface class, using Gson for bodies and RxJava2
 * call adapters. Each service gets a client from OkHttpClientFactory whose interceptor stamps
 * every outgoing request with the stored user token and the device and app headers. All services
 * share the base URL, which is read once when the object is first used. Callers get a service from
 * getApi and subscribe to its calls with the callbacks in this package.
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

object ApiHelper {
    /**
     * Holds at most 10 services; past that the least recently used one is dropped and rebuilt on
     * its next request.
     */
    private val apiCache: LruCache<Class<*>, Any> = LruCache(10)
    /**
     * Read once at object init, so a later change to the easyliao.baseUrl system property does not
     * reach services built from this helper.
     */
    private val baseUrl=ConfigUtil.getBaseUrl()
    fun <T> getApi(api: Class<T>): T? {
        // A hit returns the cached service cast to T; a miss falls through and builds a new client
        // and service.
        if (apiCache.get(api) != null) return apiCache.get(api) as T//缓存的key是class
        var client = OkHttpClientFactory.build(
            object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    //原始请求
                    var request = chain.request()
                    //修改新请求
                    var newRequest = request.newBuilder().apply {
                        // The token is read from SpUtil on every request, so a token saved after
                        // the service was created is still sent.
                        header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
                            .header("_plf", DeviceUtil.getDeviceModel())
                            .header("_os", "android")
                            .header("version", "v2.1.0")
                            .header("_ver", DeviceUtil.getOSVersion())
                            .header("appVer", DeviceUtil.getAppVerName())
                            .header("content-Type", "application/json")
                        // Keeps the original method and body; header() replaces any header of the
                        // same name already on the request.
                        method(request.method(), request.body())
                    }.build()
                    return chain.proceed(newRequest)
                }
            }
            , 10)
        var service = Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl).build().create(api)
        // Keyed by the interface class, so later getApi calls for the same class reuse this client
        // and service.
        apiCache.put(api, service)
        return service
    }
}
