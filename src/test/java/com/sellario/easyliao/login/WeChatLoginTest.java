/*
 * Plays WeChat's side of an auth request. The test builds the intent the OpenSDK accepts as a
 * reply, delivers it to WXEntryActivity, and checks where LoginActivity then takes the user:
 * straight into MainActivity, into a choice of accounts, to a notice about an unbound WeChat, or
 * nowhere when the user cancels. Each test sets up a LoginActivity first so that a screen is there
 * to act on the reply. The auth code sent decides which outcome the server gives.
 */
package com.sellario.easyliao.login;

import static com.sellario.easyliao.login.PasswordLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.login.activity.ChooseAccountActivity;
import com.sellario.easyliao.login.activity.LoginActivity;
import com.sellario.easyliao.login.activity.NoAccountOrUnbindWeChatActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

/** WeChat's auth answer reaches WXEntryActivity, whose broadcast LoginActivity turns into a login. */
public class WeChatLoginTest extends AppTest {

    /** The intent WeChat sends back to the app's WXEntryActivity after an auth request. */
    private static Intent fromWeChat(int errCode, String code) {
        // errCode decides success or cancellation, and code is the value the app exchanges at the
        // server; the state and transaction are sent back as a reply would carry them.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "1_easy_liao";
        resp.transaction = "LOGIN";
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras the SDK reads on the receiving side.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D00;
        // Besides the response bundle, the SDK checks these message extras, including the
        // checksum, before it dispatches a reply; the command type marks it as a reply to an auth
        // request.
        return new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the SDK's own checksum over what WeChat sends
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    private static WXEntryActivity answer(int errCode, String code) {
        // The entry activity is only created, not started or resumed; idling the looper then runs
        // whatever work it posted, so its effects on the login screen have happened when the
        // method returns.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(errCode, code)).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    @Test
    public void codeLogsInTheTypedAccount() {
        // A wrong password is typed and submitted first, so the WeChat code is then tied to the
        // account still in the field.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_psd)).setText("wrong");
        login.findViewById(R.id.tv_login).performClick();

        // The entry activity finishes itself once it has handed the answer on.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "WX_CODE_DEMO").isFinishing());
        assertTrue(started(MainActivity.class).getBooleanExtra("JUST_LOGIN", false));
        assertTrue(server().state().sessions.containsKey(SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())));
        assertEquals("1001", SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID()));
    }

    @Test
    public void codeWithSeveralAccountsLetsTheUserChooseOne() {
        // With no account typed, the code "WX_CODE_DEMO" yields two accounts, so the app asks the
        // user to choose one.
        Robolectric.buildActivity(LoginActivity.class).setup();
        answer(BaseResp.ErrCode.ERR_OK, "WX_CODE_DEMO");

        ChooseAccountActivity choose = Robolectric.buildActivity(ChooseAccountActivity.class,
                started(ChooseAccountActivity.class)).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row, at index 1, belongs to the company "加密示例有限公司"; choosing it below
        // switches the company to 1002 and opens a session for user 13900000000.
        TextView company = list.getChildAt(1).findViewById(R.id.tv_company);
        assertEquals("加密示例有限公司", company.getText().toString());

        list.getChildAt(1).performClick();
        started(MainActivity.class);
        assertEquals("1002", SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID()));
        assertEquals("13900000000", server().state().sessions
                .get(SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())).userId);
    }

    @Test
    public void codeWithoutAccountShowsTheNoticeThenMain() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // This code has no bound account, so the notice screen opens instead of a login.
        answer(BaseResp.ErrCode.ERR_OK, "WX_CODE_UNBOUND");

        NoAccountOrUnbindWeChatActivity notice = Robolectric.buildActivity(NoAccountOrUnbindWeChatActivity.class,
                started(NoAccountOrUnbindWeChatActivity.class)).setup().get();
        assertTrue(((TextView) notice.findViewById(R.id.tv1)).getText().toString().startsWith("您授权的微信未绑定该账号"));
        // Dismissing the notice finishes it and then MainActivity opens.
        notice.findViewById(R.id.tv_i_know).performClick();
        assertTrue(notice.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void cancelledAuthClosesWithoutLogin() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // A cancelled reply finishes the entry activity without any request to oauth/login/code.
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertFalse(server().state().called("POST", "oauth/login/code"));
    }
}
