/*
 * Holds one visitor card and a list of labelled entries as a plain data payload, filled through
 * setters and read through getters, with no checks or conversion on the way in. The nested Card
 * holds the card's fields as strings. Its getMap turns them into a fixed set of string keys, in
 * which only country carries a field value and every other key is blank. The nested
 * VisitorInfoBean entries each carry a name, text and value, two ints for type and order, and an
 * optional list of ItemsBean choices. No method here reads the payload's own id, card or list, so
 * how they relate is up to the caller.
 */
package com.sellario.easyliao.msg.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level payload pairing one Card with a list of labelled entries. It and the classes nested
 * in it implement Serializable. Every field starts as null and stays null until its setter runs.
 */
public class VisitorCardBean implements Serializable {

    /**
     * Payload-level id, kept apart from Card.id; nothing in this class copies one into the other
     * or checks that they match.
     */
    private String id;
    /**
     * Card for this payload; null until setCard runs, and each getter call returns that same
     * instance.
     */
    private Card card;
    /**
     * VisitorInfoBean here resolves to the nested class further down, not to the top-level
     * VisitorInfoBean of this package, because a member type in scope shadows a package type of
     * the same simple name.
     */
    private List<VisitorInfoBean> visitorInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * changes this bean's contents.
     */
    public List<VisitorInfoBean> getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * Stores the given reference as is; null is accepted and later comes back from getVisitorInfo.
     */
    public void setVisitorInfo(List<VisitorInfoBean> visitorInfo) {
        this.visitorInfo = visitorInfo;
    }

    /**
     * Card fields are only stored and returned, except in getMap, which reads country and ignores
     * the rest. The card's data can be read through the typed getters or as the string map from
     * getMap.
     */
    public static class Card implements Serializable {

        /**
         * Every Card field is a String that stays null until its setter runs; no setter trims,
         * validates or parses its argument.
         */
        private String auto;
        private String valid;
        private String country;
        private String createUserId;
        private String editUserId;
        private String visitorStaticId;
        private String backType;
        private String visitorId;
        private String companyName;
        private String msn;
        private String editTime;
        private String type;
        private String promotionId;
        private String province;
        private String tel;
        private String allocationTime;
        private String id;
        private String qq;
        private String ip;
        private String area;
        /**
         * The fifteen extColumn fields are declared out of numeric order; getMap still has a key
         * for each of extColumn1 to extColumn15.
         */
        private String extColumn9;
        private String extColumn7;
        private String extColumn8;
        private String companyId;
        private String name;
        private String note;
        private String chatId;
        private String city;
        private String back;
        private String extColumn1;
        private String expired;
        private String extColumn5;
        private String extColumn6;
        private String extColumn3;
        private String modifyIdentity;
        private String extColumn4;
        private String extColumn2;
        private String allocationStatus;
        private String email;
        private String ntag;
        private String extColumn15;
        private String ntagId;
        private String extColumn13;
        private String extColumn14;
        private String extColumn12;
        private String sex;
        private String mobile;
        private String extColumn10;
        private String extColumn11;
        private String userId;
        private String createTime;
        private String refer;
        private String siteId;
        /**
         * One map per Card, built when the Card is built and reused by every getMap call. As a
         * field of a Serializable class it is written out with the Card.
         */
        private Map<String, String> mapCard = new HashMap<>();

        /**
         * Overwrites 51 fixed keys in mapCard and returns mapCard itself. Repeated calls return
         * the same instance and reset those keys each time. Keys a caller adds stay in place, and
         * a caller's change to one of the 51 keys lasts only until the next call.
         */
        public Map<String, String> getMap() {
            // Only country is read from its field; a null country is stored as a null value, so
            // containsKey("country") is true while get("country") returns null.
            mapCard.put("country", getCountry());
            // From here on each key is set to an empty string whatever its setter stored, so after
            // setName("x"), getMap().get("name") is still "".
            mapCard.put("auto", "");
            mapCard.put("createUserId", "");
            mapCard.put("editUserId", "");
            mapCard.put("visitorStaticId", "");
            mapCard.put("visitorId", "");
            mapCard.put("companyName", "");
            mapCard.put("msn", "");
            mapCard.put("editTime", "");
            mapCard.put("type", "");
            mapCard.put("promotionId", "");
            mapCard.put("province", "");
            mapCard.put("tel", "");
            mapCard.put("allocationTime", "");
            mapCard.put("id", "");
            mapCard.put("qq", "");
            mapCard.put("ip", "");
            mapCard.put("extColumn9", "");
            mapCard.put("backType", "");
            mapCard.put("extColumn7", "");
            mapCard.put("extColumn8", "");
            mapCard.put("companyId", "");
            mapCard.put("name", "");
            mapCard.put("note", "");
            mapCard.put("chatId", "");
            // city and area have no key in this map, so getMap().get("city") is null even after
            // setCity runs.
            mapCard.put("back", "");
            mapCard.put("extColumn1", "");
            mapCard.put("valid", "");
            mapCard.put("extColumn2", "");
            mapCard.put("expired", "");
            mapCard.put("extColumn5", "");
            mapCard.put("extColumn6", "");
            mapCard.put("extColumn3", "");
            mapCard.put("modifyIdentity", "");
            mapCard.put("extColumn4", "");
            mapCard.put("allocationStatus", "");
            mapCard.put("email", "");
            // This key is spelled natg, so getMap().get("ntag") returns null while get("natg")
            // returns "".
            mapCard.put("natg", "");
            mapCard.put("extColumn15", "");
            mapCard.put("extColumn14", "");
            mapCard.put("extColumn13", "");
            mapCard.put("ntagId", "");
            mapCard.put("extColumn12", "");
            mapCard.put("sex", "");
            mapCard.put("mobile", "");
            mapCard.put("extColumn11", "");
            mapCard.put("extColumn10", "");
            mapCard.put("userId", "");
            mapCard.put("createTime", "");
            mapCard.put("refer", "");
            mapCard.put("siteId", "");
            // Callers receive the live field, not a snapshot, and share it with later getMap calls
            // on this Card.
            return mapCard;
        }

        /**
         * getMap calls this getter and nothing else, so country is the only Card value that
         * reaches the map.
         */
        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getAuto() {
            return auto;
        }

        public void setAuto(String auto) {
            this.auto = auto;
        }

        public String getCreateUserId() {
            return createUserId;
        }

        public void setCreateUserId(String createUserId) {
            this.createUserId = createUserId;
        }

        public String getEditUserId() {
            return editUserId;
        }

        public void setEditUserId(String editUserId) {
            this.editUserId = editUserId;
        }

        public String getVisitorStaticId() {
            return visitorStaticId;
        }

        public void setVisitorStaticId(String visitorStaticId) {
            this.visitorStaticId = visitorStaticId;
        }

        public String getVisitorId() {
            return visitorId;
        }

        public void setVisitorId(String visitorId) {
            this.visitorId = visitorId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getMsn() {
            return msn;
        }

        public void setMsn(String msn) {
            this.msn = msn;
        }

        public String getEditTime() {
            return editTime;
        }

        public void setEditTime(String editTime) {
            this.editTime = editTime;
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

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getAllocationTime() {
            return allocationTime;
        }

        public void setAllocationTime(String allocationTime) {
            this.allocationTime = allocationTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Stored and returned here only; area has no key in getMap.
         */
        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getExtColumn9() {
            return extColumn9;
        }

        public void setExtColumn9(String extColumn9) {
            this.extColumn9 = extColumn9;
        }

        public String getBackType() {
            return backType;
        }

        public void setBackType(String backType) {
            this.backType = backType;
        }

        public String getExtColumn7() {
            return extColumn7;
        }

        public void setExtColumn7(String extColumn7) {
            this.extColumn7 = extColumn7;
        }

        public String getExtColumn8() {
            return extColumn8;
        }

        public void setExtColumn8(String extColumn8) {
            this.extColumn8 = extColumn8;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getChatId() {
            return chatId;
        }

        public void setChatId(String chatId) {
            this.chatId = chatId;
        }

        /**
         * Stored and returned here only; city has no key in getMap.
         */
        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getBack() {
            return back;
        }

        public void setBack(String back) {
            this.back = back;
        }

        public String getExtColumn1() {
            return extColumn1;
        }

        public void setExtColumn1(String extColumn1) {
            this.extColumn1 = extColumn1;
        }

        public String getValid() {
            return valid;
        }

        public void setValid(String valid) {
            this.valid = valid;
        }

        public String getExtColumn2() {
            return extColumn2;
        }

        public void setExtColumn2(String extColumn2) {
            this.extColumn2 = extColumn2;
        }

        public String getExpired() {
            return expired;
        }

        public void setExpired(String expired) {
            this.expired = expired;
        }

        public String getExtColumn5() {
            return extColumn5;
        }

        public void setExtColumn5(String extColumn5) {
            this.extColumn5 = extColumn5;
        }

        public String getExtColumn6() {
            return extColumn6;
        }

        public void setExtColumn6(String extColumn6) {
            this.extColumn6 = extColumn6;
        }

        public String getExtColumn3() {
            return extColumn3;
        }

        public void setExtColumn3(String extColumn3) {
            this.extColumn3 = extColumn3;
        }

        public String getModifyIdentity() {
            return modifyIdentity;
        }

        public void setModifyIdentity(String modifyIdentity) {
            this.modifyIdentity = modifyIdentity;
        }

        public String getExtColumn4() {
            return extColumn4;
        }

        public void setExtColumn4(String extColumn4) {
            this.extColumn4 = extColumn4;
        }

        public String getAllocationStatus() {
            return allocationStatus;
        }

        public void setAllocationStatus(String allocationStatus) {
            this.allocationStatus = allocationStatus;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * Reached only through this getter and its setter; the map built by getMap has no ntag
         * key.
         */
        public String getNtag() {
            return ntag;
        }

        public void setNtag(String ntag) {
            this.ntag = ntag;
        }

        public String getExtColumn15() {
            return extColumn15;
        }

        public void setExtColumn15(String extColumn15) {
            this.extColumn15 = extColumn15;
        }

        public String getExtColumn14() {
            return extColumn14;
        }

        public void setExtColumn14(String extColumn14) {
            this.extColumn14 = extColumn14;
        }

        public String getExtColumn13() {
            return extColumn13;
        }

        public void setExtColumn13(String extColumn13) {
            this.extColumn13 = extColumn13;
        }

        public String getNtagId() {
            return ntagId;
        }

        public void setNtagId(String ntagId) {
            this.ntagId = ntagId;
        }

        public String getExtColumn12() {
            return extColumn12;
        }

        public void setExtColumn12(String extColumn12) {
            this.extColumn12 = extColumn12;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getExtColumn11() {
            return extColumn11;
        }

        public void setExtColumn11(String extColumn11) {
            this.extColumn11 = extColumn11;
        }

        public String getExtColumn10() {
            return extColumn10;
        }

        public void setExtColumn10(String extColumn10) {
            this.extColumn10 = extColumn10;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getRefer() {
            return refer;
        }

        public void setRefer(String refer) {
            this.refer = refer;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }
    }

    /**
     * One labelled entry in the payload's visitorInfo list. Unlike Card, it mixes String fields
     * with two int fields.
     */
    public static class VisitorInfoBean implements Serializable {

        private String value;
        /**
         * An int, so when unset it reads as 0 rather than null, and a caller cannot tell "not set"
         * from an explicit 0.
         */
        private int colType;
        private String name;
        /**
         * Also defaults to 0. Nothing in this class sorts by it, so the list keeps whatever order
         * it was set in.
         */
        private int sortIndex;
        private String text;

        /**
         * Null until setItems runs; an entry with no choices can come back as null or as an empty
         * list, depending on what was set.
         */
        private List<ItemsBean> items;

        public int getColType() {
            return colType;
        }

        public void setColType(int colType) {
            this.colType = colType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSortIndex() {
            return sortIndex;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Returns the stored list itself, so changes made through the result land in this entry.
         */
        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }
    }

    /**
     * Entry in the items list of the nested VisitorInfoBean. It holds three independent strings,
     * id, itemName and selfId, and nothing here relates them to each other. Like the nested
     * VisitorInfoBean that holds it, this class implements Serializable.
     */
    public static class ItemsBean implements Serializable {

        /**
         * Stored apart from selfId; no code here derives one from the other.
         */
        private String id;
        private String itemName;
        private String selfId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getSelfId() {
            return selfId;
        }

        public void setSelfId(String selfId) {
            this.selfId = selfId;
        }
    }
}
