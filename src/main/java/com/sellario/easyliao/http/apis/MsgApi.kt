/*
 * Declares the Retrofit endpoints for messaging: paging message notices, loading and sending chat
 * messages, visitor info and cards, read and pin state, notification switches, chat history,
 * contact tags and monitored chats. Every method puts companyId into a path that starts with
 * "/webcall-app/{companyId}/", so each call is scoped to one company and resolves from the base
 * URL's host. Each response is an Observable of BaseEntity, and its type parameter decides how the
 * payload is decoded, from a bare Int count to lists of beans.
 */
package com.sellario.easyliao.http.apis

import com.google.gson.JsonObject
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.msg.model.IMBean
import com.sellario.easyliao.msg.model.IMChatHistory
import com.sellario.easyliao.msg.model.IMHistory
import com.sellario.easyliao.msg.model.LabelBean
import com.sellario.easyliao.msg.model.MsgBean
import com.sellario.easyliao.msg.model.VisitorCardBean
import com.sellario.easyliao.msg.model.VisitorInfoBean
import com.sellario.easyliao.my.model.NoticeBean
import com.sellario.easyliao.view.contact.search.Contact
import com.sellario.easyliao.visitor.model.FriendlyBean
import com.sellario.easyliao.visitor.model.VisitorBean

import io.reactivex.Observable

import java.util.Objects

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Most writes take a JsonObject body, so the caller sets every field name and nothing here checks
 * them. saveCard takes a HashMap<String, String> body instead. getMessage turns each entry of its
 * map into one query parameter. getFriendlyChat and getMonitor call the same monitor/chat path;
 * the first adds a userId query and the second leaves it out. getMessageList writes its Int paging
 * values into the query as text, so pageNum 2 and pageSize 20 appear as pageNum=2&pageSize=20.
 * chatVisitorRecord and chatFriendlyRecord take the same chatId query and decode the same
 * List<IMBean>; only the record versus monitor/record path differs.
 */
interface MsgApi {

    /**
     * 获取正在聊天的好友
     */
    @GET("/webcall-app/{companyId}/colleague/friendlyUser")
    fun getFriendly(
        @Path("companyId") companyId: String,
    ): Observable<BaseEntity<List<FriendlyBean>>>

    /**
     * 切换聊天消息
     */
    @GET("/webcall-app/{companyId}/chat/monitor/chat")
    fun getFriendlyChat(
        @Path("companyId") companyId: String,
        @Query("userId") userId: String,
        @Query("gray") gray: String,
    ): Observable<BaseEntity<VisitorBean>>


    /**
     * 分页查询消息
     */
    @GET("/webcall-app/{companyId}/message/type/page")
    fun getMessageList(
        @Path("companyId") companyId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: String,
        @Query("msgType") msgType: String,
        @Query("dataType") dataType: String,
    ): Observable<BaseEntity<List<MsgBean>>>


    /**
     * 获取聊天记录
     */
    @GET("/webcall-app/{companyId}/chat/getMessage")
    fun getMessage(
        @Path("companyId") companyId: String,
        @QueryMap map: Map<String, String?>,
    ): Observable<BaseEntity<List<IMBean>>>


    /**
     * 获取用户信息
     */
    @GET("/webcall-app/{companyId}/visitor/info")
    fun getVisitorInfo(
        @Path("companyId") companyId: String,
        @Query("visitorStaticId") visitorStaticId: String,
        @Query("visitorId") visitorId: String,
    ): Observable<BaseEntity<VisitorInfoBean>>

    /**
     * 获取访客名片
     */
    @GET("/webcall-app/{companyId}/visitor/card/info")
    fun getVisitorCard(
        @Path("companyId") companyId: String,
        @Query("visitorStaticId") visitorStaticId: String,
        @Query("chatId") chatId: String,
    ): Observable<BaseEntity<VisitorCardBean>>


    /**
     * 发送消息-图片/文字/视频/文件
     */
    @POST("/webcall-app/{companyId}/chat/sendMessage")
    fun sendMessage(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<String>>

    /**
     * 置顶
     */
    @POST("/webcall-app/{companyId}/message/top")
    fun isTop(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Int>>


    /**
     * 查询当前未读消息
     */
    @GET("/webcall-app/{companyId}/message/unread")
    fun getAllMsgCount(
        @Path("companyId") companyId: String,
        @Query("userId") userId: String,
    ): Observable<BaseEntity<Int>>


    /**
     * 消息通知详细
     */
    @GET("/webcall-app/{companyId}/message/type")
    fun findAllMessage(
        @Path("companyId") companyId: String,
        @Query("userId") userId: String,
        @Query("dataType") dataType: String,
        @Query("gray") gray: String,
    ): Observable<BaseEntity<List<AllMsgBean>>>


    /**
     * 初始化消息
     */
    @POST("/webcall-app/{companyId}/message/init/im-list")
    fun initChatList(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<String>>


    /**
     * IM读取数据
     */
    @POST("/webcall-app/{companyId}/message/im-read")
    fun imRead(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<Int>>


    /**
     * 访客对话记录
     */
    @GET("/webcall-app/{companyId}/chat/record")
    fun chatVisitorRecord(
        @Path("companyId") companyId: String,
        @Query("chatId") chatId: String,
    ): Observable<BaseEntity<List<IMBean>>>


    /**
     * 监控同事对话记录
     */
    @GET("/webcall-app/{companyId}/chat/monitor/record")
    fun chatFriendlyRecord(
        @Path("companyId") companyId: String,
        @Query("chatId") chatId: String,
    ): Observable<BaseEntity<List<IMBean>>>

    /**
     * 获取常用语
     */
    @GET("/webcall-app/{companyId}/user/common-word")
    fun getCommonWords(
        @Path("companyId") companyId: String,
        @Query("type") type: String,
    ): Observable<BaseEntity<List<String>>>

    /**
     * 通知提醒
     */
    @GET("/webcall-app/{companyId}/notice/switch-status/query")
    fun getNotificationStatus(
        @Path("companyId") companyId: String,
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String
    ): Observable<BaseEntity<List<NoticeBean>>>


    /**
     * 开启/关闭通知提醒
     */
    @POST("/webcall-app/{companyId}/notice/switch-status/save")
    fun openNotification(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<NoticeBean>>


    /**
     * 全部已读
     */
    @POST("/webcall-app/{companyId}/message/read/all")
    fun allRead(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Objects>>

    /**
     * 单条已读
     */
    @POST("/webcall-app/{companyId}/message/read/one")
    fun oneRead(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Objects>>

    /**
     * 保存扫码数据
     */
    @POST("/webcall-app/{companyId}/scan/saveLog")
    fun postScan(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Objects>>

    /**
     * 保存会话结束
     */
    @POST("/webcall-app/{companyId}/chat/endChat")
    fun endChat(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Boolean>>


    /**
     * 聊天记录
     */
    @GET("/webcall-app/{companyId}/message/chat-record")
    fun getChatHistoryList(
        @Path("companyId") companyId: String,
        @Query("visitorStaticId") visitorStaticId: String,
    ): Observable<BaseEntity<List<LabelBean>>>


    /**
     * 聊天记录的访客信息
     */
    @GET("/webcall-app/{companyId}/message/visitor-info")
    fun getHistoryVisitorInfo(
        @Path("companyId") companyId: String,
        @Query("visitorStaticId") visitorStaticId: String
    ): Observable<BaseEntity<List<IMHistory>>>


    /**
     * 聊天记录详情
     */
    @GET("/webcall-app/{companyId}/message/chat-record/detail")
    fun getChatHistoryDetail(
        @Path("companyId") companyId: String,
        @Query("chatId") chatId: String,
    ): Observable<BaseEntity<List<IMChatHistory>>>


    /**
     * 保存用户名片
     */
    @POST("/webcall-app/{companyId}/visitor/card/saveOrUpdate")
    fun saveCard(
        @Path("companyId") companyId: String,
        @Body myMap: HashMap<String, String>,
    ): Observable<BaseEntity<Objects>>


    /**
     * 获取标签
     */
    @GET("/webcall-app/{companyId}/visitor/tagCardCount")
    fun getLabel(
        @Path("companyId") companyId: String,
    ): Observable<BaseEntity<List<LabelBean>>>


    /**
     * 获取卡片列表
     */
    @GET("/webcall-app/{companyId}/visitor/cardInfoList")
    fun getCardList(
        @Path("companyId") companyId: String,
        @Query("name") name: String,
        @Query("ntagId") ntagId: String,
    ): Observable<BaseEntity<List<Contact>>>


    /**
     * 获取监控同事切换好友
     */
    @GET("/webcall-app/{companyId}/chat/monitor/chat")
    fun getMonitor(
        @Path("companyId") companyId: String,
        @Query("gray") gray: String,
    ): Observable<BaseEntity<VisitorBean>>

}
