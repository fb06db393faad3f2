/*
 * Mutable holder of one visit or session summary: ten String fields and two int fields, each with
 * a plain getter and setter and no checks or conversion. Values are stored exactly as given, so
 * any encoding, format or range rules belong to whoever fills the object.
 */
package com.sellario.easyliao.msg.model;

public class IMHistory {
    private String createtime;
    private String visitorip;
    private String alltimecon;
    private String visitorurlutf8;
    /**
     * As a primitive int this defaults to 0 rather than null, so an unset value cannot be told
     * apart from an explicit 0.
     */
    private int invitemode;
    private String referpageutf8;
    private String visitor_location_city;
    private String real_name;
    private String visitor_static_id;
    private String keyword;
    /**
     * Same as invitemode: an unset value reads as 0, and any int is accepted because the setter
     * does no range check.
     */
    private int closetype;
    private String chaturlutf8;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getVisitorip() {
        return visitorip;
    }

    public void setVisitorip(String visitorip) {
        this.visitorip = visitorip;
    }

    public String getAlltimecon() {
        return alltimecon;
    }

    public void setAlltimecon(String alltimecon) {
        this.alltimecon = alltimecon;
    }

    public String getVisitorurlutf8() {
        return visitorurlutf8;
    }

    public void setVisitorurlutf8(String visitorurlutf8) {
        this.visitorurlutf8 = visitorurlutf8;
    }

    public int getInvitemode() {
        return invitemode;
    }

    public void setInvitemode(int invitemode) {
        this.invitemode = invitemode;
    }

    public String getReferpageutf8() {
        return referpageutf8;
    }

    public void setReferpageutf8(String referpageutf8) {
        this.referpageutf8 = referpageutf8;
    }

    /**
     * Accessor names keep the field's underscores, so bean-style property names here are
     * visitor_location_city, real_name and visitor_static_id, mixed with unseparated names such as
     * visitorip.
     */
    public String getVisitor_location_city() {
        return visitor_location_city;
    }

    public void setVisitor_location_city(String visitor_location_city) {
        this.visitor_location_city = visitor_location_city;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getVisitor_static_id() {
        return visitor_static_id;
    }

    public void setVisitor_static_id(String visitor_static_id) {
        this.visitor_static_id = visitor_static_id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getClosetype() {
        return closetype;
    }

    public void setClosetype(int closetype) {
        this.closetype = closetype;
    }

    public String getChaturlutf8() {
        return chaturlutf8;
    }

    public void setChaturlutf8(String chaturlutf8) {
        this.chaturlutf8 = chaturlutf8;
    }

}
