/*
 * Holds the app's shared constants: keys for stored values and intent extras, event and message
 * type tags, chat list view types and send statuses, push and SDK keys, and one request code. Most
 * are plain String vals whose value repeats their name. A few are const vals, which the compiler
 * copies into each place that uses them.
 */
package com.sellario.easyliao.utils

object Constant {

    const val TAG = "rance"

    /**
     * Has to match the authority of the FileProvider declared in the manifest;
     * FileProvider.getUriForFile rejects an authority it has no provider for.
     */
    const val AUTHORITY = "com.sellario.easyliao.fileprovider"
    val UMENG_APP_KEY_ONE = "YOUR_UMENG_APP_KEY_ONE"
    val UMENG_APP_KEY_TWO = "YOUR_UMENG_APP_KEY_TWO"
    val CONFIG_FILE_NAME = "easy_liao_conf"
    // 小米推送渠道 ID
    val XIAOMI_ID = "YOUR_XIAOMI_ID"
    // 小米推送渠道 KEY
    val XIAOMI_KEY = "YOUR_XIAOMI_KEY"
    // OPPO推送渠道 OPPO_KEY
    val OPPO_KEY = "YOUR_OPPO_KEY"
    // OPPO推送渠道 OPPO_SECRET
    val OPPO_SECRET = "YOUR_OPPO_SECRET"
    // BUGLY_KEY
    val BUGLY_KEY = "YOUR_BUGLY_KEY"

    val REPLY_KEY = "REPLY_KEY"
    val REPLY_ID = "REPLY_ID"
    val REPLY_URL = "REPLY_URL"

    /**
     * 多语言
     */
    val LOCAL_LANGUAGE_TYPE = "local_language_type"


    /**
     * Same string as CHAT_FILE_TYPE_RECORD_SYSTEM further down, so a check against either constant
     * matches the same system record.
     */
    const val RECORD_SYSTEM = "RECORD_SYSTEM"
    const val RECORD_SYSTEM_WELCOME = "RECORD_SYSTEM_WELCOME"
    const val EVENT_RECORD_REVOKE = "EVENT_RECORD_REVOKE"
    const val EVENT_RECORD_REVOKE_FILE = "EVENT_RECORD_REVOKE_FILE"

    const val EVENT_OPINION = "EVENT_OPINION"
    const val EXIT_KICK = "EXIT_KICK"

    /**
     * 其他事件图片地址
     */
    const val OPEN_URL = "OPEN_URL"
    /**
     * Values equal their names; changing a value means any string already produced with the old
     * one no longer equals it.
     */
    const val OFFLINE = "OFFLINE"
    const val OFFLINE_MESSAGE = "OFFLINE_MESSAGE"
    const val SWITCH_STATUS = "SWITCH_STATUS"


    /**
     * 消息类型
     */
    const val CHAT_FILE_TYPE_FILE = "RECORD_FILE"
    const val CHAT_FILE_TYPE_FILES = "RECORD_FILES"
    const val CHAT_FILE_TYPE_IMAGE = "RECORD_WX_IMAGE"
    const val CHAT_FILE_TYPE_SCREENSHOTS = "RECORD_SCREENSHOTS"
    /**
     * Unlike the upper-case record types, voice and contact are lower case, and String equality is
     * case sensitive, so "VOICE" would not match.
     */
    const val CHAT_FILE_TYPE_VOICE = "voice"
    const val CHAT_FILE_TYPE_TEXT = "RECORD_RECORD"
    const val CHAT_FILE_TYPE_RECORD_SYSTEM = "RECORD_SYSTEM"
    const val CHAT_FILE_TYPE_RECORD_RICH_TEXT = "RECORD_RICH_TEXT"

    const val CHAT_FILE_TYPE_EVENT_ACCEPT = "EVENT_ACCEPT"
    const val CHAT_FILE_TYPE_EVENT_CLOSE = "EVENT_CLOSE"
    const val CHAT_FILE_TYPE_LINK = "LINK"
    const val CHAT_FILE_TYPE_CONTACT = "contact"


    /**
     * 设备号
     */
    val PHONE_DEVICE_ID = "PHONE_DEVICE_ID"

    /**
     * 渠道名
     */
    val CHANNEL = "CHANNEL"

    /**
     * 拖拽控件位置
     */
    val DRAG_FLOAT_VIEW_X = "DRAG_FLOAT_VIEW_X"
    val DRAG_FLOAT_VIEW_Y = "DRAG_FLOAT_VIEW_Y"

    /**
     * 微信登录返回key
     */
    val INTENT_LOGIN_WEIXIN_RESP = "INTENT_LOGIN_WEIXIN_RESP"
    /**
     * token
     */
    val USER_REQUESTER_TOKEN = "USER_REQUESTER_TOKEN"
    /**
     * 公司Id
     */
    val COMPANY_ID = "COMPANY_ID"
    /**
     * 客服灰度
     */
    val MESSAGE_GRAY = "MESSAGE_GRAY"
    /**
     * 访客灰度
     */
    val VISITOR_GRAY = "VISITOR_GRAY"
    /**
     * Token
     */
    val DEVICE_TOKEN = "DEVICE_TOKEN"

    val KICK_APP = "KICK_APP"

    /**
     * 菜单信息
     */
    val MENU_LIST = "MENU_LIST"

    /**
     * token过期
     */
    val TOKEN_401 = "TOKEN_401"

    /**
     * Item view types for the chat list: right is 0, left 1, head 2, build 3 and recall 8; each
     * must differ from the others within this set.
     */
    const val CHAT_ITEM_TYPE_RIGHT = 0
    const val CHAT_ITEM_TYPE_LEFT = 1
    const val CHAT_ITEM_TYPE_HEAD = 2
    const val CHAT_ITEM_TYPE_BUILD = 3   //正在发送
    const val CHAT_ITEM_TYPE_RECALL = 8   //撤回消息
    /**
     * Send statuses 3, 4 and 5 form a separate set. SENDING shares 3 with CHAT_ITEM_TYPE_BUILD, so
     * a status must never be compared with a view type.
     */
    const val CHAT_ITEM_SENDING = 3     //正在发送中
    const val CHAT_ITEM_SEND_ERROR = 4  //发送出错
    const val CHAT_ITEM_SEND_SUCCESS = 5  //发送成功
    /**
     * 是否显示悬浮窗
     */
    val IS_SHOW = "IS_SHOW"

    /**
     * 是否显示更多
     */
    val IS_MORE = "IS_MORE"

    /**
     * 是否返回会话
     */
    val IS_BACK = "IS_BACK"
    /**
     * 是否是消息
     */
    val IS_MSG = "IS_MSG"

    /**
     * 记录发起留言时间
     */
    val ADVICE_TIME = "ADVICE_TIME"

    /**
     * 接返回信息接口新增 记录ID
     */
    val RECORD_INFO = "RECORD_INFO"

    /**
     * 离开路径
     */
    val RECORD_FILE_PATH = "RECORD_FILE_PATH"

    /**
     * 记录ID
     */
    val RECORD_ID = "RECORD_ID"

    /**
     * 用户ID
     */
    val DATA_ID = "DATA_ID"

    /**
     * 正在聊天的记录信息
     */
    val RECORD_LOG_BEAN = "RECORD_LOG_BEAN"

    val VISITOR_ID = "VISITOR_ID"

    /**
     * 代驾 含tab和账号信息
     */
    val USER_CHOOSE_ACCOUNT = "USER_CHOOSE_ACCOUNT"

    /**
     * 正在聊天的访客信息
     */
    val VISITOR_CARD = "VISITOR_CARD"

    /**
     * 是否是代驾信息
     */
    val USER_ID = "USER_ID"

    /**
     * 代驾密码
     */
    val USER_PSD = "USER_PSD"

    /**
     * 是否第一次进入app
     */
    val USER_IS_FIRST_GUIDE = "USER_IS_FIRST_GUIDE"

    /**
     * 二维码code
     */
    val REQUEST_CODE_SCAN = 9

    /**
     * 日期
     */
    val DATE_TEXT = "DATE_TEXT"

    /**
     * 日期ID
     */
    val DATE_ID = "DATE_ID"

    /**
     * 日期开始时间
     */
    val START_TIME = "START_TIME"

    /**
     * 日期结束时间
     */
    val END_TIME = "END_TIME"

    /**
     * 人员IDS
     */
    val PEOPLE_IDS_STATES = "PEOPLE_IDS_STATES"

    /**
     * 部分人员
     */
    val PEOPLE_P_IDS_STATES = "PEOPLE_P_IDS_STATES"

    /**
     * 全部人员
     */
    val PEOPLE_P_TOTAL_IDS_STATES = "PEOPLE_P_TOTAL_IDS_STATES"

}
