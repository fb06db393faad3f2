package com.sellario.easyliao.visitor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Payload of chat/monitor/chat: the number of chats and the chats themselves. JSON keys are the
 * field names.
 */
public class VisitorBean {

    private int count;
    private List<ChatsBean> chats;

    public int getCount() {
        return count;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<ChatsBean> getChats() {
        if (chats == null) {
            chats = new ArrayList<>();
        }
        return chats;
    }

    /**
     * One monitored chat. Serializable, it travels in intents under "VISITOR_DATA".
     */
    public static class ChatsBean implements Serializable {
        private String channel;
        /** chat id */
        private String dataId;
        /** numeric string; "20" and above is an IM chat */
        private String msgType;
        /** title of the chat */
        private String messageTypeName;
        private String visitorStaticId;
        private String visitorId;
        /** last message of the chat (shown in the visitor list) */
        private String messageContent;
        /** time of the last message, already formatted */
        private String createTimeStr;
        /** numeric string: unread messages */
        private String unReadNum;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getDataId() {
            return dataId;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getMessageTypeName() {
            return messageTypeName;
        }

        public String getVisitorStaticId() {
            return visitorStaticId;
        }

        public String getVisitorId() {
            return visitorId;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public String getUnReadNum() {
            return unReadNum;
        }
    }
}
