/*
 * Declares Retrofit form-encoded POST calls for login, each emitting a BaseEntity-wrapped result
 * as an RxJava Observable. Every call carries ts and sign fields next to its own parameters.
 */
package com.sellario.easyliao.apis

import com.sellario.easyliao.model.AccountChooseBean
import com.sellario.easyliao.model.WxCodeLoginBean
import com.sellario.easyliao.net.BaseEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi {
    /**
     * Shares its path with wxCodeLogin. Adding userId and reading the body as WxCodeLoginBean are
     * the only differences.
     */
    @FormUrlEncoded
    @POST("auth-sso/oauth/app/code")
    fun wxCodelogin(
        @Field("code") code: String,
        @Field("userId") userId: String,
        @Field("ts") ts: String,
        @Field("sign") sign: String
    ): Observable<BaseEntity<WxCodeLoginBean>>
    /**
     * Same path as wxCodelogin without userId. The response is parsed as AccountChooseBean
     * instead.
     */
    @FormUrlEncoded
    @POST("auth-sso/oauth/app/code")
    fun wxCodeLogin(
        @Field("code") code: String,
        @Field("ts") ts: String,
        @Field("sign") sign: String
    ): Observable<BaseEntity<AccountChooseBean>>
    @FormUrlEncoded
    @POST("auth-sso/oauth/app/login/weixin")
    fun wxAccountlogin(
        @Field("companyId") companyId: String,
        @Field("deviceId") deviceId: String,
        @Field("deviceType") deviceType: String,
        @Field("sessionId") sessionId: String,
        @Field("userId") userId: String,
        @Field("ts") ts: String,
        @Field("sign") sign: String
    ): Observable<BaseEntity<WxCodeLoginBean>>

    /**
     * Sends the user id and password as form fields along with the device fields.
     */
    @FormUrlEncoded
    @POST("auth-sso/oauth/app/login/account")
    fun loginPost(
        @Field("deviceId") deviceId: String,
        @Field("deviceType") deviceType: String,
        @Field("password") password: String,
        @Field("ts") ts: String,
        @Field("userId") userId: String,
        @Field("sign") sign: String
    ): Observable<BaseEntity<WxCodeLoginBean>>
}
