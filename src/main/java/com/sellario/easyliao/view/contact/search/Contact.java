package com.sellario.easyliao.view.contact.search;

import com.sellario.easyliao.view.contact.cn.CN;

import java.io.Serializable;

/**
 * One entry of the visitor card list. JSON keys: name, visitorstaticid, chatid. Serializable,
 * it travels in intents under "CONTACT".
 */
public class Contact implements Serializable, CN {

    private String name;
    private String visitorstaticid;
    private String chatid;

    public String getName() {
        return name;
    }

    public String getVisitorstaticid() {
        return visitorstaticid;
    }

    public String getChatid() {
        return chatid;
    }

    /** The name, spelled in pinyin for the card book's grouping. */
    @Override
    public String chinese() {
        return name;
    }
}
