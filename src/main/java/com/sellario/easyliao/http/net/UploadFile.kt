/*
 * Uploads files and form fields as multipart POST requests that carry the stored Authorization
 * token, and reports the parsed result through one of three callback interfaces. The single-file
 * methods each build their own OkHttpClient with a 7-second read timeout and enqueue the call.
 * They log the response with the token stripped from the logged headers, and turn a JSON body with
 * code 0 into successful and anything else into fail. uploadMoreFile only builds an unstarted Call
 * from a parameter map; the map-based upLoadFile enqueues it and reads an UploadRecordBean.
 */
package com.sellario.easyliao.http.net

import android.annotation.SuppressLint
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.sellario.easyliao.crm.model.RecordBean
import com.sellario.easyliao.home.model.UploadRecordBean
import com.sellario.easyliao.my.model.UploadImgBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/*
 *文件上传
 */

object UploadFile {
    fun upLoadFile(url: String?, key: String?, value: String?, file: File?, callBack: CallBack?) {//图片上传 (地址，图片，回调)
        val client = OkHttpClient()
        val builder = MultipartBody.Builder()//构建Builder
        builder.setType(MultipartBody.FORM)//设置类型
        if (file != null) {
            val fileBody = RequestBody.create(MediaType.parse("image/*"), file)//创建请求体
            builder.addFormDataPart("file", file.name, fileBody)//添加请求参数

        }
        if (key != null && value != null) {
            builder.addFormDataPart(key, value)//添加请求参数
        }
        val request = Request.Builder()//创建请求
                .url(url)
                .post(builder.build())//创建请求体
                .header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
                .build()

        // newBuilder shares the fresh client's pool and dispatcher but sets a 7000 ms read
        // timeout; the connect and write timeouts stay at OkHttp's defaults.
        val call = client.newBuilder()
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .build().newCall(request)
        // enqueue returns at once, and both callback methods run on an OkHttp worker thread, so
        // callBack is invoked off the main thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (callBack != null) {
                    callBack.fail("上传失败")
                }
            }

            @SuppressLint("Assert")
            @Throws(IOException::class)

            override fun onResponse(call: Call, response: Response) {

                // Logs the body object, not its text, which leaves the body unread for the parse
                // below. The logged headers come from a copy with Authorization removed.
                Log.d(
                        "HttpLogInterceptor",
                        """
                    收到响应: code:${response.code()}
                    请求url：${response.request().url()}
                    请求头：${request.headers().newBuilder().removeAll("Authorization").build()}
                    请求参数: ${response.body()}
                    """.trimIndent()

                )
                assert(response.body() != null)
                val gson = Gson()
                // string() reads and closes the body. Malformed JSON becomes null and so leads to
                // fail, while an IOException thrown during the read escapes onResponse.
                val checkBean: UploadImgBean? = try { gson.fromJson(response.body()!!.string(), UploadImgBean::class.java) } catch (e: JsonParseException) { null }
                // The HTTP status is not checked on this path; a null parse and any code other
                // than 0 both reach fail with the same fixed message.
                if(checkBean!=null&&checkBean.code==0){
                    if (callBack != null) {
                        callBack.successful(checkBean)
                    }
                }else{
                    if (callBack != null) {
                        callBack.fail("上传失败")
                    }
                }
            }
        })
    }

    /**
     * Shared by two upload paths. The key/value upLoadFile calls the UploadImgBean overload and
     * the map-based upLoadFile calls the UploadRecordBean one, chosen at compile time by the
     * static type of checkBean, so implementers must handle both.
     */
    interface CallBack {//自定义接口
        fun successful(data: UploadRecordBean?)//回调成功
        fun successful(data: UploadImgBean?)//回调成功
        fun fail(msg: String?)//回调失败
    }

    /**
     * 录音文件上传
     */
    fun upLoadVoiceFile(url: String?, file: File?, callBacks: CallBacks?) {//录音文件上传 (地址，文件，回调)
        // Same flow as the key/value upLoadFile but with no text field, so a null file leaves the
        // body without parts.
        val client = OkHttpClient()
        val builder = MultipartBody.Builder()//构建Builder
        builder.setType(MultipartBody.FORM)//设置类型
        if (file != null) {
            // The file part is labelled multipart/form-data, not an audio type.
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)//创建请求体
            builder.addFormDataPart("file", file.name, fileBody)//添加请求参数

        }
        val request = Request.Builder()//创建请求
                .url(url)
                .post(builder.build())//创建请求体
                .header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
                .build()

        val call = client.newBuilder()
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .build().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {//请求失败
                if (callBacks != null) {//如果回调不为空
                    callBacks.fail("上传失败")//回调失败方法
                }
            }


            @Throws(IOException::class)
            @SuppressLint("Assert")
            override fun onResponse(call: Call, response: Response) {//请求成功
                Log.d(
                        "HttpLogInterceptor",
                        """
                    收到响应: code:${response.code()}
                    请求url：${response.request().url()}
                    请求头：${request.headers().newBuilder().removeAll("Authorization").build()}
                    请求参数: ${response.body()}
                    """.trimIndent()

                )
                assert(response.body() != null)
                val gson = Gson()
                // The reply is read as a RecordBean; code 0 goes to successful, and a null parse
                // or any other code goes to fail.
                val checkBean: RecordBean? = try { gson.fromJson(response.body()!!.string(), RecordBean::class.java) } catch (e: JsonParseException) { null }
                if(checkBean!=null&&checkBean.code==0){
                    if (callBacks!= null) {
                        callBacks.successful(checkBean)
                    }
                }else{
                    if (callBacks != null) {
                        callBacks.fail("上传失败")
                    }
                }
            }
        })
    }

    interface CallBacks {//自定义接口
        fun successful(data: RecordBean?)//回调成功
        fun fail(msg: String?)//回调失败
    }

    /**
     * 图片上传
     */
    fun upLoadFile(url: String?, file: File?, callBack: ImageCallBack?) {//图片上传 (地址，图片，回调)
        // Image-only upload whose callback receives the generic BaseEntity instead of a typed
        // bean.
        val client = OkHttpClient()
        val builder = MultipartBody.Builder()//构建Builder
        builder.setType(MultipartBody.FORM)//设置类型
        if (file != null) {
            val fileBody = RequestBody.create(MediaType.parse("image/*"), file)//创建请求体
            builder.addFormDataPart("file", file.name, fileBody)//添加请求参数

        }
        val request = Request.Builder()//创建请求
                .url(url)
                .post(builder.build())//创建请求体
                .header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
                .build()

        val call = client.newBuilder()
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .build().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (callBack != null) {
                    callBack.fail("上传失败")
                }
            }

            @SuppressLint("Assert")
            @Throws(IOException::class)

            override fun onResponse(call: Call, response: Response) {
                Log.d(
                        "HttpLogInterceptor",
                        """
                    收到响应: code:${response.code()}
                    请求url：${response.request().url()}
                    请求头：${request.headers().newBuilder().removeAll("Authorization").build()}
                    请求参数: ${response.body()}
                    """.trimIndent()

                )
                assert(response.body() != null)
                // Unlike the two uploads above, this path checks the HTTP status first, so a
                // non-2xx reply is reported as fail without parsing.
                if (response.isSuccessful) {
                    val gson = Gson()
                    // Parsed through the raw BaseEntity class, so the callback receives a
                    // BaseEntity<*>.
                    val checkBean: BaseEntity<*>? = try { gson.fromJson(response.body()!!.string(), BaseEntity::class.java) } catch (e: JsonParseException) { null }
                    if (checkBean != null) {
                        if (checkBean.code == 0) {
                            if (callBack != null) {
                                callBack.successful(checkBean)
                            }
                            // The return skips the fail call below, which every other case
                            // reaches: a null parse or a non-zero code.
                            return
                        }
                    }
                    if (callBack != null) {
                        callBack.fail("上传失败")
                    }
                } else {
                    // The body is never read on this branch, so closing it releases the
                    // connection.
                    response.close()
                    if (callBack != null) {
                        callBack.fail("上传失败")
                    }
                }
            }

        })
    }

    interface ImageCallBack {//自定义接口
        fun successful(data: BaseEntity<*>)//回调成功
        fun fail(msg: String?)//回调失败
    }


    /**
     * 获取Call - 多文件上传
     *
     * @param url    请求地址
     * @param params 参数
     */
    fun uploadMoreFile(url: String?, params: Map<String, Any>): Call {
        // 创建OkHttpClient
        val client = OkHttpClientFactory.build()

        // 创建MultipartBody.Builder，用于添加请求的数据
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM) //表单类型

        // Every File value becomes a part named file whatever its map key, so several files arrive
        // under the same field name. Other values are sent as their toString text, in the map's
        // iteration order.
        for ((key, value) in params) {
            // 判断值是否是File类型
            if (value is File) {

                builder.addFormDataPart(
                    "file",
                    value.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), value)
                )
            } else {

                builder.addFormDataPart(key, value.toString())
            }
        }

        // 创建Request
        val request: Request = Request.Builder()
            .url(url)
            .post(builder.build())
            .header("Authorization", SpUtil.getString(Constant.USER_REQUESTER_TOKEN))
            .build()

        // The Call is returned unstarted, and the caller runs it with enqueue or execute. It uses
        // the factory's default client: 10-second timeouts, no logging and no cache.
        return client.newCall(request)
    }

    /**
     * Enqueues the Call from uploadMoreFile and, unlike the other uploads, does not log the
     * response.
     */
    fun upLoadFile(url: String?, params: Map<String, Any>, callBack: CallBack?) {
        uploadMoreFile(url, params).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (callBack != null) {
                    callBack.fail("上传失败")
                }
            }

            @SuppressLint("Assert")
            @Throws(IOException::class)

            override fun onResponse(call: Call, response: Response) {
                assert(response.body() != null)
                if (response.isSuccessful) {

                    val checkBean: UploadRecordBean? = try { Gson().fromJson(response.body()!!.string(), UploadRecordBean::class.java) } catch (e: JsonParseException) { null }
                    if (checkBean != null && checkBean.code == 0) {
                        if (callBack != null) {
                            callBack.successful(checkBean)
                        }
                    } else {

                        if (callBack != null) {
                            // Forwards the server's msg when the body parsed, e.g. a reply with
                            // code 1 and a msg field passes that msg; otherwise the fixed failure
                            // text is used.
                            callBack.fail(checkBean?.msg ?: "上传失败")
                        }
                    }

                } else {
                    // Non-2xx replies are closed without parsing, so the server's msg is never
                    // read on this branch.
                    response.close()
                    if (callBack != null) {
                        callBack.fail("上传失败")
                    }
                }
            }

        })
    }

}
