/*
 * Declares the Retrofit endpoints for logging in, checking and updating login state, refreshing
 * the token, logging out and saving the push token, each returning an RxJava Observable of a
 * BaseEntity wrapper. Password login and token refresh send a JsonObject body. The weixin and code
 * flows send URL-encoded form fields, including ts and sign values that the caller computes. The
 * session calls name the company as a path segment, except wxAccountlogin, which sends companyId
 * as a form field.
 */
package com.sellario.easyliao.http.apis

import com.google.gson.JsonObject
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.login.model.AccountChooseBean
import com.sellario.easyliao.login.model.UpdateTokenBean
import com.sellario.easyliao.login.model.WxCodeLoginBean

import io.reactivex.Observable

import java.util.Objects

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The paths resolve against the Retrofit base URL in two ways. Paths that start with "/" replace
 * the base URL's path, while loginPost, refreshToken and loginOut have no leading slash and are
 * appended after it. With a base path of api/, loginPost reaches
 * api/webcall-app/oauth/login/account, but backStage reaches /webcall-app/common/backStage from
 * the host root. wxCodelogin and wxCodeLogin post to the same oauth/login/code path. The first
 * adds a userId field and decodes WxCodeLoginBean, and the second decodes AccountChooseBean, so
 * the response shape depends on which one the caller uses. loginOut puts the access token in the
 * URL query of a DELETE.
 */
interface LoginApi {

    /**
     * 普通登录
     */
    @POST("webcall-app/oauth/login/account")
    fun loginPost(@Body json: JsonObject): Observable<BaseEntity<WxCodeLoginBean>>


    /**
     * 普通微信登录
     */
    @FormUrlEncoded
    @POST("/webcall-app/oauth/login/weixin")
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
     * 后台权限
     */
    @GET("/webcall-app/common/backStage")
    fun backStage(): Observable<BaseEntity<String>>


    /**
     * 更新登录状态
     */
    @POST("/webcall-app/{companyId}/user/updateLoginStatus")
    fun loginState(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Objects>>


    /**
     * 微信账号选择
     */
    @FormUrlEncoded
    @POST("/webcall-app/oauth/login/code")
    fun wxCodelogin(
        @Field("code") code: String,
        @Field("userId") userId: String,
        @Field("ts") ts: String,
        @Field("sign") sign: String
        ): Observable<BaseEntity<WxCodeLoginBean>>


    /**
     * 微信扫码登录
     */
    @FormUrlEncoded
    @POST("/webcall-app/oauth/login/code")
    fun wxCodeLogin(@Field("code") code: String,
                    @Field("ts") ts: String,
                    @Field("sign") sign: String
    ): Observable<BaseEntity<AccountChooseBean>>


    /**
     * 是否扫码登记
     */
    @GET("/webcall-app/oauth/login/qrStatus")
    fun loginWaitStatus(@Query("sessionId") sessionId: String): Observable<BaseEntity<Int>>

    /**
     * 刷新accessToken
     */
    @POST("webcall-app/oauth/token/refresh")
    fun refreshToken(@Body json: JsonObject): Observable<BaseEntity<UpdateTokenBean>>


    /**
     * 退出
     */
    @DELETE("webcall-app/oauth/token/logout")
    fun loginOut(@Query("access_token") access_token: String): Observable<BaseEntity<Objects>>


    /**
     * 切换账号踢掉登录账号
     */
    @GET("/webcall-app/{companyId}/user/kick")
    fun loginKick(@Path("companyId") companyId: String,
                  @Query("deviceToken") deviceToken: String): Observable<BaseEntity<Objects>>


    /**
     * 是否登录
     */
    @POST("/webcall-app/{companyId}/user/hasLogin")
    fun hasLogin(@Path("companyId") companyId: String,
                 @Body json: JsonObject): Observable<BaseEntity<Boolean>>


    /**
     * 是否登出
     */
    @POST("/webcall-app/{companyId}/user/hasLogout")
    fun hasLoginOut(@Path("companyId") companyId: String,
                    @Body json: JsonObject): Observable<BaseEntity<String>>


    /**
     * pushToken
     */
    @POST("/webcall-app/{companyId}/user/saveUmengInfo")
    fun pushToken(@Path("companyId") companyId: String,
                  @Body json: JsonObject): Observable<BaseEntity<Objects>>
}
