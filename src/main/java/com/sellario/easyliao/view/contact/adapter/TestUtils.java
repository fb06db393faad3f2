package com.sellario.easyliao.view.contact.adapter;

import android.content.Context;

import com.sellario.easyliao.view.contact.search.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Local card list for the card book when it is not loaded from the server. The app keeps no cards
 * on the device, so the list is empty.
 */
public final class TestUtils {

    private TestUtils() {
    }

    public static List<Contact> contactList(Context context) {
        return new ArrayList<>();
    }
}
