/*
 * Builds OkHttpClient instances with timeouts in seconds, optional debug and logging interceptors
 * placed ahead of a caller's interceptor, and an optional disk cache. Both build overloads end in
 * the synchronized one, which creates the shared cache on the first call that asks for one. Later
 * calls reuse that cache whatever size they pass.
 */
package com.sellario.easyliao.http.net

import com.readystatesoftware.chuck.ChuckInterceptor
import com.sellario.easyliao.base.MyApplication
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object OkHttpClientFactory {

    private const val DEFAULT_TIMEOUT = 10L

    // The one Cache on netCache: OkHttp allows a single Cache per folder, so every client shares it.
    private var cache: Cache? = null

    /**
     * Overload for callers that always pass an interceptor; all three timeouts fall back to the
     * 10-second default.
     */
    fun build(
        interceptor: Interceptor,
        cacheSize: Int
    ): OkHttpClient {
        return build(
            DEFAULT_TIMEOUT,
            DEFAULT_TIMEOUT,
            DEFAULT_TIMEOUT,
            interceptor,
            cacheSize
        )
    }

    @JvmOverloads
    @Synchronized
    fun build(
        connTimeout: Long = DEFAULT_TIMEOUT,
        readTimeout: Long = DEFAULT_TIMEOUT,
        writeTimeout: Long = DEFAULT_TIMEOUT,
        interceptor: Interceptor? = null,
        cacheSize: Int = 0
    ): OkHttpClient {

        val builder = OkHttpClient.Builder()
            .connectTimeout(connTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)

        // Without an interceptor no logging interceptors are added either, so clients from build()
        // log nothing. Interceptors run in the order added, so the debug inspector and
        // HttpLogInterceptor see each request before the caller's interceptor changes it.
        if (interceptor != null) {

            if (ConfigUtil.DEBUG) {
                builder
                    .addInterceptor(ChuckInterceptor(MyApplication.app))
            }

            builder
                .addInterceptor(HttpLogInterceptor())
                .addInterceptor(interceptor)
        }


        // 设置缓存
        if (cacheSize > 0) {

            // cacheSize is in megabytes, e.g. 10 gives 10 * 1024 * 1024 = 10485760 bytes. It only
            // counts when the cache is first created, and @Synchronized stops two threads from
            // creating two caches on the same folder.
            builder.cache(cache ?:
                Cache(
                    File(
                        MyApplication.app.externalCacheDir,
                        "netCache"
                    ), (cacheSize
                    * 1024
                    * 1024).toLong()
                ).also { cache = it }
            )
        }

        return builder.build()
    }

}
