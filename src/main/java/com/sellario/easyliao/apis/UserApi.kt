/*
 * Declares Retrofit calls for reading a user's profile and changing their password, both wrapped
 * in BaseEntity and emitted through an RxJava Observable. Their paths have no leading slash, so
 * Retrofit resolves them relative to the base URL's path. The profile call passes userId in the
 * query string. The password change posts all three values as form fields.
 */
package com.sellario.easyliao.apis

import com.sellario.easyliao.model.PassWordBean
import com.sellario.easyliao.model.UserBean
import com.sellario.easyliao.net.BaseEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {
    /**
     * get,个人信息，用户信息
     * @param userId 当前用户id
     */
    @GET("app-api/user/personalData.el")
    fun getUserInfo(@Query("userId") userId: String):Observable<BaseEntity<UserBean>>

    /**
     * post,修改密码
     * @param userId 当前用户id
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    @FormUrlEncoded
    @POST("app-api/user/updatePassword.el")
    fun upDatePassword(
        @Field("userId") userId: String,
        @Field("oldPassword") oldPassword: String,
        @Field("newPassword") newPassword: String,
    ):Observable<BaseEntity<PassWordBean>>
}
