/*
 * Logs each exchange at debug level, with status, URL, request body and full response text, then
 * returns the response unchanged. The request body is copied into a scratch buffer before the call
 * proceeds. The response body is buffered whole and read through a clone, so later readers still
 * get every byte. Any status other than 200 is also saved via SpUtil under TOKEN_401.
 */
package com.sellario.easyliao.http.net

import android.util.Log
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.concurrent.TimeUnit

class HttpLogInterceptor : Interceptor {
    /**
     * Fallback charset for bodies whose content type names none.
     */
    private val UTF8 = Charset.forName("UTF-8")
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        var body: String? = null
        if (requestBody!=null) {
            val requestBuffer = Buffer()
            // Serializes the body into a separate buffer only for logging; the request passed on
            // is the original.
            requestBody.writeTo(requestBuffer)
            var charset = UTF8
            val contentType = requestBody.contentType()
            if (contentType != null) {
                // charset(UTF8) returns the declared charset, or UTF-8 when the content type
                // declares none.
                charset = contentType.charset(UTF8)
            }
            body= requestBuffer.readString(charset!!)
        }
        val t1 = System.nanoTime()
        val response = chain.proceed(request)
        val t2 = System.nanoTime()
        val duration = TimeUnit.NANOSECONDS.toMillis(t2 - t1)
        // Throws if the response carries no body.
        val responseBody = response.body()!!
        val source = responseBody.source()
        // Loads the entire body into the source's buffer, so a large response is held fully in
        // memory.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer

        var charset = UTF8
        val contentType = responseBody.contentType()

        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8)
            } catch (e: UnsupportedCharsetException) {
                e.printStackTrace()
            }

        }

        // Reading the clone leaves the original buffer intact for the converters that parse the
        // body afterwards.
        val bufferClone = buffer.clone()
        val responseText = bufferClone.readString(charset!!)
        Log.d(
            "HttpLogInterceptor", """
                    收到响应: code:${response.code()}
                    请求url：${response.request().url()}
                    请求body：$body
                    Response: $responseText
                    """.trimIndent())

        // For example, a 401 stores 401 and a 500 stores 500, while a 200 leaves whatever value
        // was stored before.
        if (response.code() !=200) {
            SpUtil.putInt(Constant.TOKEN_401,response.code())
        }
        return response
    }

    companion object {
        private val TAG = HttpLogInterceptor::class.java.simpleName
    }
}
