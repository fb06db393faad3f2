/*
 * Mutable holder of one chat record's values, all kept as Strings with no parsing or validation;
 * every getter returns its field and every setter overwrites it, so unset values stay null.
 * Accessor names keep the fields' underscores, so JavaBeans-style property names come out as
 * close_type, from_id and so on rather than camel case.
 */
package com.sellario.easyliao.msg.model;

public class IMChatHistory {
    private String recorder_id;
    private String close_type;
    private String question_id;
    private String robot;
    private String invite_mode;
    private String createtime;
    private String type;
    private String sender_type;
    private String fromid;
    private String from_id;
    private String endtime;

    public String getClose_type() {
        return close_type;
    }

    public void setClose_type(String close_type) {
        this.close_type = close_type;
    }

    /**
     * Reads create_time, which is a separate field from createtime; neither is ever copied into
     * the other, so code reading one will not see a value written through the other's setter.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Declared after its accessors, which Java allows; field order has no effect on the getters or
     * setters.
     */
    private String create_time;
    private String message;

    public String getRecorder_id() {
        return recorder_id;
    }

    public void setRecorder_id(String recorder_id) {
        this.recorder_id = recorder_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getRobot() {
        return robot;
    }

    public void setRobot(String robot) {
        this.robot = robot;
    }

    public String getInvite_mode() {
        return invite_mode;
    }

    public void setInvite_mode(String invite_mode) {
        this.invite_mode = invite_mode;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSender_type() {
        return sender_type;
    }

    public void setSender_type(String sender_type) {
        this.sender_type = sender_type;
    }

    /**
     * fromid and from_id are separate fields with no link between them, so a caller must read the
     * one its data source actually fills.
     */
    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }



}
