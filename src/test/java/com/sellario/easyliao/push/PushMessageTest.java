/*
 * Feeds hand-built UMessage objects to the handlers registered on PushAgent and checks how the app
 * reacts to each payload. Custom messages set the launcher badge, log the device out, or turn the
 * home chat status offline. Notification clicks clear the login, open a chat, or open a web page.
 * message() builds the JSON, custom() sends it to the message handler with the "custom" display
 * type, and click() marks it clicked and sends it to the click handler. Results are read from
 * broadcast intents, started activities, preferences, EventBus events and the server's state.
 */
package com.sellario.easyliao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.login.PasswordLoginTest;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.msg.model.AllMsgBean;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages Umeng's SDK would hand over, given to the handlers MyApplication registered
 * with PushAgent.
 */
public class PushMessageTest extends AppTest {

    /** Collects the plain-text events the app posts on the default EventBus. */
    public static class Events {
        /**
         * Holds the event strings in the order they arrived. It is read only after the subscriber
         * has been unregistered.
         */
        final List<String> seen = new ArrayList<>();

        /**
         * While registered, this receives every String posted on the default bus.
         */
        @Subscribe
        public void on(String event) {
            seen.add(event);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A message as the SDK builds it from the push payload. */
    private static UMessage message(String displayType, String body, String extra) throws Exception {
        // body and extra are spliced in as raw JSON, so callers must pass valid JSON objects.
        // msg_id is always m1.
        return new UMessage(new JSONObject("{\"display_type\":\"" + displayType + "\",\"msg_id\":\"m1\",\"body\":" + body
                + ",\"extra\":" + extra + "}"));
    }

    private static void custom(String custom, String extra) throws Exception {
        // The custom value is placed inside a JSON string without escaping, so callers pass plain
        // words.
        PushAgent.getInstance(app()).getMessageHandler().handleMessage(app(),
                message("custom", "{\"custom\":\"" + custom + "\"}", extra));
    }

    /** A tap on a notification: the SDK marks the message clicked and hands it to the click handler. */
    private static void click(String body, String extra) throws Exception {
        UMessage msg = message("notification", body, extra);
        msg.clickOrDismiss = true;
        PushAgent.getInstance(app()).getNotificationClickHandler().handleMessage(app(), msg);
    }

    private static String token() {
        return SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN());
    }

    @Test
    public void badgeExtraSetsTheLauncherCount() throws Exception {
        // The custom value is empty and the badge count "7" travels in extra.
        custom("", "{\"badge\":\"7\"}");
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The badge broadcast is taken to be the last one sent.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // A default of -1 makes the check fail if the count extra is missing.
        assertEquals(7, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void offLogsTheDeviceOutAndMainRestartsAsGuest() throws Exception {
        loggedIn();
        SpUtil.INSTANCE.putString("deviceToken", "device-A");
        // Matching device tokens mean any logout here comes from the push message, not from a
        // kick.
        server().state().users.get("13800000000").deviceToken = "device-A";
        String token = token();
        Robolectric.buildActivity(MainActivity.class).setup();
        // This clears the launches from MainActivity's setup, so started(MainActivity) below
        // refers to the restart.
        shadowOf(app()).clearNextStartedActivities();

        custom("off", "{}");
        // The wait needs both the server session ended and the local token cleared.
        waitFor("logout", () -> !server().state().sessions.containsKey(token) && "".equals(token()));
        assertTrue(server().state().called("POST", "/1001/user/hasLogout"));
        // This only passes if JUST_LOGIN is present and false.
        assertFalse(PasswordLoginTest.started(MainActivity.class).getBooleanExtra("JUST_LOGIN", true));
    }

    @Test
    public void offOnlineSwitchTurnsTheHomeChatStatusOffline() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home tab", () -> main.findViewById(R.id.tv_home_line_icon) != null);
        TextView status = main.findViewById(R.id.tv_home_line_icon);

        custom("offOlineSwitch", "{}");
        // The text is checked right after the call with no wait, so the handler must update it
        // synchronously.
        assertEquals("聊天离线", status.getText().toString());
    }

    @Test
    public void clickOnOffClearsTheLoginAndOpensMain() throws Exception {
        loggedIn();
        // A non-empty value is stored first, so the check for "" afterwards shows it was cleared.
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT(), "x");
        click("{\"after_open\":\"go_custom\",\"custom\":\"off\",\"title\":\"下线\",\"text\":\"账号已下线\"}", "{}");
        assertEquals("", token());
        assertEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT()));
        PasswordLoginTest.started(MainActivity.class);
    }

    @Test
    public void clickOnChatMessagesOpensThatChat() throws Exception {
        loggedIn();
        // Both kinds must open the same chat with the same bean.
        for (String kind : new String[]{"onlineMsg", "monitorOnlineMsg"}) {
            // businessAttr holds JSON inside a JSON string, so JSONObject.quote escapes it before
            // it is spliced in.
            String attr = JSONObject.quote("{\"dataId\":\"c-9\",\"visitorStaticId\":\"vs-1\",\"visitorId\":\"v-1\","
                    + "\"messageTypeName\":\"访客\",\"channel\":\"web\"}");
            click("{\"after_open\":\"go_custom\",\"custom\":\"" + kind + "\",\"title\":\"新消息\",\"text\":\"你好\"}",
                    "{\"businessAttr\":" + attr + "}");
            Intent chat = PasswordLoginTest.started(AllMsgActivity.class);
            // AllMsgActivity reads the bean under "DATA" when isVisitor is false
            assertFalse(chat.getBooleanExtra("isVisitor", true));
            AllMsgBean bean = (AllMsgBean) chat.getSerializableExtra("DATA");
            assertEquals("c-9", bean.getDataId());
            // Both kinds produce a bean of message type "21".
            assertEquals("21", bean.getMsgType());
        }
    }

    @Test
    public void clickOnUrlOpensThePageWithTheToken() throws Exception {
        loggedIn();
        Events events = new Events();
        // The subscriber is registered before the click and removed in finally, so a failing click
        // does not leave it on the shared default bus.
        EventBus.getDefault().register(events);
        try {
            click("{\"after_open\":\"go_url\",\"url\":\"" + server().baseUrl() + "web/notice?token=XXXX\","
                    + "\"title\":\"公告\",\"text\":\"新公告\"}", "{}");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertTrue(events.seen.contains("OPEN_URL"));
        // The token=XXXX placeholder in the pushed URL must be replaced by the stored token.
        assertEquals(server().baseUrl() + "web/notice?token=" + token(),
                PasswordLoginTest.started(WebViewCommonActivity.class).getStringExtra("PATH_URL"));
    }
}
