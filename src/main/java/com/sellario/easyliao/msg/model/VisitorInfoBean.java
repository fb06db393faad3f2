/*
 * Holds one visitor's tracking record as a flat set of bean properties, mostly strings plus two
 * boolean flags, filled through setters and read through getters. No method validates, parses or
 * derives anything, so each getter returns exactly what its setter last stored, or the default.
 * Counts, times and links are all stored as text, so a caller that needs a number or a date must
 * convert it. Both booleans start false and the rest start null. This top-level class is distinct
 * from the nested VisitorCardBean.VisitorInfoBean despite the shared simple name.
 */
package com.sellario.easyliao.msg.model;

import java.io.Serializable;

/**
 * 访客信息
 */

public class VisitorInfoBean implements Serializable {
    /**
     * Every String field here stays null until its setter runs; no setter trims, checks or rejects
     * its argument.
     */
    private String visitorName;
    private String visitorId;
    /**
     * Stored as text in no format enforced here; comparing two records by time means parsing this
     * string first.
     */
    private String activeTime;//最近活动时间
    private String city;//访问城市
    /**
     * The count fields are strings, so arithmetic needs a parse such as Integer.parseInt, which
     * throws on null or non-numeric text.
     */
    private String chatCountOfAutoInvite;//弹窗邀请聊天数
    private String companyId;
    private String country;//国家
    private String createTime;//创建时间
    private String denyCount;//拒绝接待次数
    private String firstActiveUrl;//首次活动链接
    private String firstActiveUrlTitle;//首次活动链接标题
    /**
     * A separate value from firstActiveUrl; nothing in this class fills one from the other or
     * checks that they agree.
     */
    private String firstActiveUrl2;//首次活动链接
    /**
     * id, visitorId and visitorStaticId are three independent fields; no code here ties them
     * together.
     */
    private String id;//客户id
    private String ip;//IP
    private String ie;
    private String keyword;// 关键词
    private String lastActiveUrl;//最近活动链接
    private String lastActiveUrlTitle;//最近活动链接标题
    /**
     * Like firstActiveUrl2, a separate field from lastActiveUrl, with no link between the two in
     * this class.
     */
    private String lastActiveUrl2;//最近活动链接
    private String stayTime;//停留时间
    private String type;//类型
    private String province;//省
    private String promotionId;
    private String location;//访问地点
    private String refer;
    private String requestCountOfAutoInvite;//弹窗邀请次数
    private String os;
    private String searching;
    private String siteId;//站点id
    private String device;
    private String siteName;// 站点名
    private String acceptCount;
    private String channelName;//来源渠道
    private String chatCountOfInvite;// 手动邀请聊天数
    private String inviteCount;
    private String leaveMessageCount;//留言次数
    private String requestCountOfClick;//点击邀请数
    private String requestCountOfInvite;//手动邀请次数
    private String visitorCount;
    private String viewPageCount;//浏览过的页面数
    /**
     * A String rather than a boolean, unlike hasChat below, so its truth value depends on how the
     * caller reads the text.
     */
    private String hasExtData;
    private String extendKeyword;
    private String visitorStaticId;
    /**
     * Primitive booleans default to false, so an unset flag cannot be told apart from an explicit
     * false.
     */
    private boolean hasChat;//是否聊天
    private boolean hasLeaveMessage;//是否留言过

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getChatCountOfAutoInvite() {
        return chatCountOfAutoInvite;
    }

    public void setChatCountOfAutoInvite(String chatCountOfAutoInvite) {
        this.chatCountOfAutoInvite = chatCountOfAutoInvite;
    }

    public String getVisitorStaticId() {
        return visitorStaticId;
    }

    public void setVisitorStaticId(String visitorStaticId) {
        this.visitorStaticId = visitorStaticId;
    }

    public String getLeaveMessageCount() {
        return leaveMessageCount;
    }

    public void setLeaveMessageCount(String leaveMessageCount) {
        this.leaveMessageCount = leaveMessageCount;
    }

    public String getRequestCountOfInvite() {
        return requestCountOfInvite;
    }

    public void setRequestCountOfInvite(String requestCountOfInvite) {
        this.requestCountOfInvite = requestCountOfInvite;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFirstActiveUrlTitle() {
        return firstActiveUrlTitle;
    }

    public void setFirstActiveUrlTitle(String firstActiveUrlTitle) {
        this.firstActiveUrlTitle = firstActiveUrlTitle;
    }

    public String getVisitorCount() {
        return visitorCount;
    }

    public void setVisitorCount(String visitorCount) {
        this.visitorCount = visitorCount;
    }

    public String getRequestCountOfAutoInvite() {
        return requestCountOfAutoInvite;
    }

    public void setRequestCountOfAutoInvite(String requestCountOfAutoInvite) {
        this.requestCountOfAutoInvite = requestCountOfAutoInvite;
    }

    public String getSearching() {
        return searching;
    }

    public void setSearching(String searching) {
        this.searching = searching;
    }

    public String getFirstActiveUrl2() {
        return firstActiveUrl2;
    }

    public void setFirstActiveUrl2(String firstActiveUrl2) {
        this.firstActiveUrl2 = firstActiveUrl2;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getAcceptCount() {
        return acceptCount;
    }

    public void setAcceptCount(String acceptCount) {
        this.acceptCount = acceptCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * Named with the is prefix on the full field name, so JavaBeans introspection reports the
     * property as hasChat.
     */
    public boolean isHasChat() {
        return hasChat;
    }

    public void setHasChat(boolean hasChat) {
        this.hasChat = hasChat;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    /**
     * Same naming pattern as isHasChat; the bean property is hasLeaveMessage.
     */
    public boolean isHasLeaveMessage() {
        return hasLeaveMessage;
    }

    public void setHasLeaveMessage(boolean hasLeaveMessage) {
        this.hasLeaveMessage = hasLeaveMessage;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(String inviteCount) {
        this.inviteCount = inviteCount;
    }

    public String getStayTime() {
        return stayTime;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * Returns this record's id field, which is not kept in step with visitorId or visitorStaticId.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestCountOfClick() {
        return requestCountOfClick;
    }

    public void setRequestCountOfClick(String requestCountOfClick) {
        this.requestCountOfClick = requestCountOfClick;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getLastActiveUrlTitle() {
        return lastActiveUrlTitle;
    }

    public void setLastActiveUrlTitle(String lastActiveUrlTitle) {
        this.lastActiveUrlTitle = lastActiveUrlTitle;
    }

    public String getFirstActiveUrl() {
        return firstActiveUrl;
    }

    public void setFirstActiveUrl(String firstActiveUrl) {
        this.firstActiveUrl = firstActiveUrl;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getViewPageCount() {
        return viewPageCount;
    }

    public void setViewPageCount(String viewPageCount) {
        this.viewPageCount = viewPageCount;
    }

    public String getLastActiveUrl() {
        return lastActiveUrl;
    }

    public void setLastActiveUrl(String lastActiveUrl) {
        this.lastActiveUrl = lastActiveUrl;
    }

    public String getHasExtData() {
        return hasExtData;
    }

    public void setHasExtData(String hasExtData) {
        this.hasExtData = hasExtData;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getExtendKeyword() {
        return extendKeyword;
    }

    public void setExtendKeyword(String extendKeyword) {
        this.extendKeyword = extendKeyword;
    }

    public String getLastActiveUrl2() {
        return lastActiveUrl2;
    }

    public void setLastActiveUrl2(String lastActiveUrl2) {
        this.lastActiveUrl2 = lastActiveUrl2;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChatCountOfInvite() {
        return chatCountOfInvite;
    }

    public void setChatCountOfInvite(String chatCountOfInvite) {
        this.chatCountOfInvite = chatCountOfInvite;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDenyCount() {
        return denyCount;
    }

    public void setDenyCount(String denyCount) {
        this.denyCount = denyCount;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Returns visitorId as stored; it stays null until setVisitorId runs, whatever visitorStaticId
     * holds.
     */
    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }
}
