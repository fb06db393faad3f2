/*
 * Tests the home tab fragment on MainActivity and provides static helpers that FeedbackTest also
 * uses. startHome builds the main screen and finds the HomeFragment; started drains Robolectric's
 * queue of started intents until one for the wanted class. serverData asks the server directly
 * with the stored token so that counters are compared with its live answer, and functionLogged
 * scans the usage stats the server recorded. The tests cover the profile, counters and
 * pull-to-refresh, guest taps and the register page, the home buttons with back navigation and the
 * intro call, and the banner click rules for users and guests, including the banner page's web
 * bridge and image form.
 */
package com.sellario.easyliao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.AdviceActivity;
import com.sellario.easyliao.home.activity.BannerWebActivity;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.activity.WebRegisterActivity;
import com.sellario.easyliao.home.fragment.HomeFragment;
import com.sellario.easyliao.login.activity.LoginActivity;
import com.sellario.easyliao.more.activity.MoreShowActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;
import com.sellario.easyliao.my.activity.IntroduceActivity;
import com.sellario.easyliao.my.fragment.MeFragment;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Home tab "易聊": data from the server, its buttons, banner clicks. */
public class HomeTabTest extends AppTest {

    public static HomeFragment startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The one-element array lets the wait lambda store the fragment it finds for the return.
        HomeFragment[] home = new HomeFragment[1];
        waitFor("the home tab", () -> (home[0] = fragment(main, HomeFragment.class)) != null && home[0].getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // profile and counters load 100/200 ms later
        return home[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment that is an instance of type is returned, so a subclass also
            // matches; null means none is attached yet.
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent started(Class<?> type) {
        Intent i = nextStarted();
        // Each intent that is not for type is consumed and skipped. An intent with no component
        // compares as null and never matches.
        while (i != null && !type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
            i = nextStarted();
        }
        // When the queue runs out without a match, the failure reads "<SimpleName> started".
        assertNotNull(type.getSimpleName() + " started", i);
        return i;
    }

    public static String lastToast() {
        // The text is read from tv_content in the latest toast's own view, so this only works for
        // toasts built with that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    public static String token() {
        return SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN());
    }

    /** What the server answers the app for a GET (its "data"), asked with the stored token. */
    public static JsonObject serverData(String path) throws Exception {
        // A direct HTTP GET to the same server, sending the stored token as the Authorization
        // header, as the comment above describes. Only the "data" object of the reply is returned.
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", token());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    public static boolean functionLogged(String type) {
        // The stats list is read under the server state lock, as all state access in these tests
        // is.
        synchronized (server().state()) {
            for (JsonObject s : server().state().stats) {
                if ("function".equals(s.get("kind").getAsString()) && type.equals(s.get("functionType").getAsString())) return true;
            }
        }
        return false;
    }

    @Test
    public void homeTabShowsTheServersDataAndRefreshes() throws Exception {
        loggedIn();
        HomeFragment home = startHome();
        View v = home.getView();
        waitFor("profile", () -> "张三".equals(text(v, R.id.tv_home_title)));
        assertEquals("示例科技有限公司", text(v, R.id.tv_home_company));
        assertEquals(View.GONE, v.findViewById(R.id.iv_user_default_head).getVisibility());
        waitFor("online badge", () -> "聊天在线".equals(text(v, R.id.tv_home_line_icon)));

        // The expected numbers come from the server's live reply, so the test does not hard-code
        // counters.
        JsonObject counts = serverData("webcall-app/1001/user/getUserChatAndVisitor");
        waitFor("counters", () -> counts.get("chat").getAsString().equals(text(v, R.id.home_chat_num)));
        assertEquals(counts.get("visitor").getAsString(), text(v, R.id.home_visitor_num));
        assertEquals(counts.get("card").getAsString(), text(v, R.id.home_create_card_num));

        waitFor("banner", () -> home.getBannerList().size() == 3);
        assertEquals(server().baseUrl() + "static/banner1.png", home.getBannerUrls().get(0));
        assertEquals(server().baseUrl() + "static/intro.png", home.getInUrl());
        assertEquals("400-000-0000", home.getPhoneNumber());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_home_follow).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_home_register).getVisibility());

        // pull to refresh reloads the profile
        server().state().users.get("13800000000").userName = "张三丰";
        SwipeRefreshLayout refresh = v.findViewById(R.id.home_refresh);
        // The recorded calls are cleared first, so called() below only sees the requests made by
        // the refresh.
        server().state().clearCalls();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor("refreshed profile", () -> "张三丰".equals(text(v, R.id.tv_home_title)));
        assertTrue(server().state().called("GET", "message/unread"));
        assertTrue(server().state().called("GET", "common/getGlobalConf"));
    }

    @Test
    public void guestTapsOpenLoginAndRegisterOpensTheRegisterPage() throws Exception {
        // No loggedIn call here, so the screen runs as a guest.
        HomeFragment home = startHome();
        View v = home.getView();
        assertEquals(View.GONE, v.findViewById(R.id.ll_home_follow).getVisibility());
        v.findViewById(R.id.ll_home_call).performClick();
        started(LoginActivity.class);
        v.findViewById(R.id.iv_head).performClick();
        started(LoginActivity.class);
        // A click on the fragment's root must start nothing, which the null from nextStarted
        // confirms.
        v.performClick(); // the empty background does nothing
        assertEquals(null, nextStarted());

        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_home_register).getVisibility());
        v.findViewById(R.id.ll_home_register).performClick();
        Intent register = started(WebRegisterActivity.class);
        WebRegisterActivity page = Robolectric.buildActivity(WebRegisterActivity.class, register).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The register page must load this fixed URL, with type=android added.
        assertEquals("https://chatapp.example/mobileRegister.html?type=android", shadowOf(web).getLastLoadedUrl());
        // The bridge object is exposed to the page as "androidCall". Its callOutClick method is
        // invoked by reflection as the page would call it, and it must finish the activity.
        Object bridge = shadowOf(web).getJavascriptInterface("androidCall");
        java.lang.reflect.Method close = bridge.getClass().getMethod("callOutClick");
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        loggedIn();
        HomeFragment home = startHome();
        View v = home.getView();
        FragmentActivity main = home.getActivity();
        // getInUrl reads "0" until the home data arrives, so the test waits for it to change
        // before tapping.
        waitFor("home data", () -> !"0".equals(home.getInUrl()));

        v.findViewById(R.id.ll_home_call).performClick();
        Intent dial = started(MoreShowActivity.class);
        assertEquals(server().baseUrl() + "webcall-app/app/view/?token=" + token() + "#/dialing", dial.getStringExtra("linkUrl"));
        // After the call tap, IS_MORE is stored as false. The default of true is passed so that a
        // missing value would fail.
        assertTrue(!SpUtil.INSTANCE.getBoolean(Constant.INSTANCE.getIS_MORE(), true));
        // Fake time is advanced 150 ms before waiting for the dialing function (type "4") to
        // appear in the server's stats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor("dialing click logged", () -> functionLogged("4"));

        v.findViewById(R.id.ll_home_follow).performClick();
        // The follow button opens the customer list page, which ends with the token and the
        // customer list fragment.
        assertTrue(started(WebViewCommonActivity.class).getStringExtra("PATH_URL").endsWith("?token=" + token() + "#/list?type=customer"));
        v.findViewById(R.id.ll_home_advice).performClick();
        started(AdviceActivity.class);

        // "我的" and "消息" open over the home tab; back returns to it
        v.findViewById(R.id.iv_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof MeFragment);
        // Back must pop the fragment opened over the home tab, leaving an empty back stack without
        // finishing main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        v.findViewById(R.id.img_msg_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof AllMsgFragment);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(!main.isFinishing());

        // product intro, whose button dials the server's number
        v.findViewById(R.id.iv_home_show).performClick();
        Intent intro = started(IntroduceActivity.class);
        // CALL_PHONE is granted and the SIM is set ready, so the intro's contact button can start
        // an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
        introduce.findViewById(R.id.tv_contact_us).performClick();
        Intent call = nextStarted();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) call = nextStarted();
        assertNotNull("call started", call);
        assertEquals("tel:400-000-0000", call.getDataString());

        // opened without its extras (the one-argument skipTo), the intro has no number to dial
        IntroduceActivity.Companion.skipTo(main);
        IntroduceActivity bare = Robolectric.buildActivity(IntroduceActivity.class, started(IntroduceActivity.class)).setup().get();
        bare.findViewById(R.id.tv_contact_us).performClick();
        assertEquals("电话号码为空", lastToast());
    }

    @Test
    public void bannerClicksFollowTheRules() throws Exception {
        JsonObject conf = server().state().globalConf;
        // Three banners are added to the three seeded ones, six in all. The added ones sit at
        // positions 3 to 5.
        conf.getAsJsonArray("companyBannerList").add(banner("1", "易聊介绍"));
        conf.getAsJsonArray("companyBannerList").add(banner("1", "不存在"));
        conf.getAsJsonArray("companyBannerList").add(banner("0", "https://www.example.com/news.png"));
        loggedIn();
        HomeFragment home = startHome();
        waitFor("banner", () -> home.getBannerList().size() == 6);

        // Banner 0 holds a tab label, so it opens MoreShowActivity with "CRM" as linkUrl.
        home.OnBannerClick(0); // internal tab label
        assertEquals("CRM", started(MoreShowActivity.class).getStringExtra("linkUrl"));
        // Banner 2's placeholder is replaced with the stored token in the web page URL, and its
        // title travels as URL_TITLE.
        home.OnBannerClick(2); // external page, token put in
        Intent web = started(BannerWebActivity.class);
        assertEquals(server().baseUrl() + "webcall-app/app/view/?token=" + token() + "#/plan", web.getStringExtra("PATH_URL"));
        assertEquals("外呼计划", web.getStringExtra("URL_TITLE"));
        // Banner 3 (type "1", 易聊介绍) opens the intro with the server's image URL. Banner 4 (type
        // "1", an unknown label) only shows the 配置错误 toast.
        home.OnBannerClick(3);
        assertEquals(server().baseUrl() + "static/intro.png", started(IntroduceActivity.class).getStringExtra("inUrl"));
        home.OnBannerClick(4);
        assertEquals("配置错误", lastToast());

        // the banner page: a web page with its bridge, or an image
        BannerWebActivity page = Robolectric.buildActivity(BannerWebActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_view_banner);
        assertEquals(web.getStringExtra("PATH_URL"), shadowOf(webView).getLastLoadedUrl());
        // The banner page exposes its bridge as "android". Calling backLogin must clear the stored
        // token to "" and start MainActivity.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        java.lang.reflect.Method backLogin = bridge.getClass().getMethod("backLogin");
        backLogin.setAccessible(true);
        backLogin.invoke(bridge);
        assertEquals("", token());
        started(MainActivity.class);

        // A PATH_URL ending in .png shows the image scroll view and hides the web view.
        Intent image = new Intent(RuntimeEnvironment.getApplication(), BannerWebActivity.class).putExtra("PATH_URL", "https://www.example.com/news.png");
        BannerWebActivity imagePage = Robolectric.buildActivity(BannerWebActivity.class, image).setup().get();
        assertEquals(View.VISIBLE, imagePage.findViewById(R.id.sv_banner).getVisibility());
        assertEquals(View.GONE, imagePage.findViewById(R.id.web_view_banner).getVisibility());
    }

    @Test
    public void guestBannerClicksGoToLoginWhereTheCodeSays() {
        // As a guest, with one banner added to the three seeded: the internal banner and the one
        // needing a token go to login, while the plain external page opens with its URL unchanged.
        server().state().globalConf.getAsJsonArray("companyBannerList").add(banner("0", "https://www.example.com/news.html"));
        HomeFragment home = startHome();
        waitFor("banner", () -> home.getBannerList().size() == 4);
        home.OnBannerClick(0); // internal
        started(LoginActivity.class);
        home.OnBannerClick(2); // external with the token placeholder
        started(LoginActivity.class);
        home.OnBannerClick(3); // plain external page
        assertEquals("https://www.example.com/news.html", started(BannerWebActivity.class).getStringExtra("PATH_URL"));
    }

    /**
     * Builds a banner entry whose name equals its skipUrl. Its image URL holds a "{base}"
     * placeholder, and companyId "1001" matches the company used in the server paths above.
     */
    private static JsonObject banner(String skipType, String skipUrl) {
        JsonObject b = new JsonObject();
        b.addProperty("companyId", "1001");
        b.addProperty("skipType", skipType);
        b.addProperty("skipUrl", skipUrl);
        b.addProperty("name", skipUrl);
        b.addProperty("imgUrl", "{base}static/banner1.png");
        return b;
    }
}
