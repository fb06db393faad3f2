package com.sellario.easyliao.visitor.model;

/**
 * One colleague of colleague/friendlyUser. JSON keys are the field names.
 */
public class FriendlyBean {

    private String realName;
    private String userId;
    /** number of chats the colleague is in */
    private String numByDialogue;
    /** "1" online, "2" busy, "3" offline */
    private String runningStatus;

    public String getRealName() {
        return realName;
    }

    public String getUserId() {
        return userId;
    }

    public String getNumByDialogue() {
        return numByDialogue;
    }

    public String getRunningStatus() {
        return runningStatus;
    }
}
