/*
 * Checks that the notification settings screen and the general settings screen load their switch
 * states from the server, send those states back, save a change, and show the saved state on a
 * fresh screen. notice() reads the server's noticeSwitch map using the device id and type joined
 * with "|". saves() counts POST calls to a path in the call log. Each test opens its screen from
 * the Me tab, then builds a second instance of it directly to see what was kept.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sellario.easyliao.R;
import com.sellario.easyliao.my.activity.CurrencyActivity;
import com.sellario.easyliao.my.activity.NewMessageActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.DeviceUtil;
import com.sellario.easyliao.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notification switches and the general switches read and save their states on the server. */
public class SwitchesTest extends MeTest {

    /**
     * This is the id the app itself reports, so lookups use the same keys the app sends with its
     * saves.
     */
    private static String device() {
        return DeviceUtil.INSTANCE.getAppDeviceId();
    }

    /**
     * Type "1" maps to the key "<device>|1". The lookup returns null if no state was saved for
     * that type.
     */
    private static JsonObject notice(String type) {
        return user().noticeSwitch.get(device() + "|" + type);
    }

    /**
     * Calls are matched by their path suffix, so the base URL does not matter. Calls to the same
     * path with other methods are not counted.
     */
    private static int saves(String path) {
        int n = 0;
        for (String call : server().state().calls()) if (call.startsWith("POST ") && call.endsWith(path)) n++;
        return n;
    }

    @Test
    public void notificationSwitchesFollowTheServerAndSaveAChange() {
        openMeTab();
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getVISITOR_ID(), "vs-001"); // what the visitor screens keep there
        NewMessageActivity n = openFromTab(R.id.tv_new_message, NewMessageActivity.class);
        waitFor("the server's states", () -> switchOn(n, R.id.tv_crm_msg) && switchOn(n, R.id.tv_out_msg)
                && switchOn(n, R.id.tv_online_msg) && switchOn(n, R.id.tv_visitor_msg));
        // turning the switches on during the sync echoes each state back to the server
        waitFor("the echoes", () -> saves("/notice/switch-status/save") == 4);
        // The CRM_ID kept locally must equal the server id of the type "1" switch.
        assertEquals(notice("1").get("id").getAsString(), SpUtil.INSTANCE.getString("CRM_ID"));
        // The visitor id stored before the screen opened must survive the sync.
        assertEquals("vs-001", SpUtil.INSTANCE.getString(Constant.INSTANCE.getVISITOR_ID()));

        // Tapping the call switch flips its state, and the change is saved under type "2".
        n.<com.sellario.easyliao.view.MySetItemView>findViewById(R.id.tv_out_msg).getSwitch().performClick();
        waitFor("the call notice switched off", () -> "0".equals(notice("2").get("state").getAsString()));
        // The CRM switch must not change when the call switch is tapped.
        assertEquals("1", notice("1").get("state").getAsString());

        // Built with no intent, so it shows only what it loads from the server.
        NewMessageActivity again = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        waitFor("the synced switches", () -> switchOn(again, R.id.tv_crm_msg));
        assertFalse(switchOn(again, R.id.tv_out_msg));
    }

    @Test
    public void generalSwitchesFollowTheServerAndSaveAChange() {
        synchronized (server().state()) {
            // Clearing is stored as "0" when on and "1" when off. Recording upload, further down,
            // stores "1" when it is switched off.
            user().clearSwitch.put(device(), "1"); // one-key clearing off on this device
        }
        openMeTab();
        CurrencyActivity c = openFromTab(R.id.tv_currency, CurrencyActivity.class);
        waitFor("the recording switch", () -> switchOn(c, R.id.tv_record)); // nothing saved yet: on
        assertFalse(switchOn(c, R.id.tv_remove));
        // By this point exactly one save has gone to the audio path.
        waitFor("the echo", () -> saves("/audio/switch-status/save") == 1);

        c.<com.sellario.easyliao.view.MySetItemView>findViewById(R.id.tv_remove).getSwitch().performClick();
        waitFor("clearing switched on", () -> "0".equals(user().clearSwitch.get(device())));
        c.<com.sellario.easyliao.view.MySetItemView>findViewById(R.id.tv_record).getSwitch().performClick();
        waitFor("recording upload switched off", () -> "1".equals(user().audioSwitch.get(device())));

        CurrencyActivity again = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
        waitFor("the saved states", () -> switchOn(again, R.id.tv_remove));
        // This gives the fresh screen time to load the recording state after the clearing state
        // has arrived, so the check below does not run too early.
        later(100);
        assertFalse(switchOn(again, R.id.tv_record));
        assertTrue(switchOn(again, R.id.tv_remove));
    }
}
