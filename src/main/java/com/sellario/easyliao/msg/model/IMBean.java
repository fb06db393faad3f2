package com.sellario.easyliao.msg.model;

/**
 * One chat record. JSON keys are the field names. visitorChatInfo is only set on the header
 * record that opens a chat.
 */
public class IMBean {

    private String recorderId;
    private String chatId;
    /** message type, e.g. RECORD_RECORD, RECORD_FILE, EVENT_RECORD_REVOKE */
    private String type;
    /** "0" agent, "1" visitor */
    private String senderType;
    /** text/HTML, or the URL of an image or file */
    private String message;
    private String createTime;
    private String createTimeStr;
    private String fromId;
    /** visitor source: baidu, google, sogou, 360 or other */
    private String channel;
    private VisitorChatInfoBean visitorChatInfo;

    public String getRecorderId() {
        return recorderId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSenderType() {
        return senderType;
    }

    public String getMessage() {
        return message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getFromId() {
        return fromId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public VisitorChatInfoBean getVisitorChatInfo() {
        return visitorChatInfo;
    }

    /**
     * Where the visitor came from: search keyword, page of the chat and reception group.
     */
    public static class VisitorChatInfoBean {
        private String keyword;
        private String chatUrl;
        private String groupName;

        public String getKeyword() {
            return keyword;
        }

        public String getChatUrl() {
            return chatUrl;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
