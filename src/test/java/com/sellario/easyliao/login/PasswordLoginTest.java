/*
 * Tests password login on LoginActivity: a correct login stores the token and company and opens
 * MainActivity, blank fields are refused without a request, a wrong password shows the server's
 * message, and an encrypted-mode company is offered WeChat authorisation. The helpers lastToast()
 * and started() are public and static so the other login tests can share them. Both helpers read
 * Robolectric's global records, so started() consumes the intents it passes over.
 */
package com.sellario.easyliao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.home.dialogs.HintDialog;
import com.sellario.easyliao.login.activity.LoginActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password login against the stand-in server. */
public class PasswordLoginTest extends AppTest {

    /** Opens the login screen as the app does without a token (LoginActivity.skipTo(app)), types and taps "登录". */
    private static LoginActivity typeAndLogin(String account, String password) {
        // skipTo starts LoginActivity from the application, and the activity under test is then
        // built from that very intent.
        LoginActivity.Companion.skipTo(MyApplication.app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_psd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /**
     * The app's toasts use a custom view with the text in tv_content, so the text is read from
     * that view; returns null before any toast has been shown.
     */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** Waits until the app starts an activity of this class; returns that intent. */
    public static Intent started(Class<?> screen) {
        // A one-element array lets the lambda pass the matching intent out to the method.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " started", () -> {
            // Drains the started-activity queue on each poll. Intents of other classes are
            // discarded, so a later started() call cannot see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents without a component cannot match a class name and are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void rightPasswordStoresTokenAndCompanyThenOpensMain() {
        typeAndLogin("13800000000", "123456");

        Intent main = started(MainActivity.class);
        assertTrue(main.getBooleanExtra("JUST_LOGIN", false));
        assertEquals("1001", SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID()));
        // The stored token must be one of the sessions the server issued.
        assertTrue(server().state().sessions.containsKey(SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())));
        assertTrue(server().state().called("POST", "/1001/user/hasLogin"));
        // the typed password is not kept on the device
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Constant.INSTANCE.getCONFIG_FILE_NAME(), 0).getAll().containsValue("123456"));
        // the login state is confirmed a second later
        waitFor("login state", () -> "1".equals(server().state().users.get("13800000000").loginFlag));
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedWithoutARequest() {
        // A password of spaces counts as empty, as does an empty account; both give the same
        // toast, and no login request is sent.
        typeAndLogin("13800000000", "   ");
        assertEquals("账号或密码不能为空", lastToast());
        typeAndLogin("", "123456");
        assertEquals("账号或密码不能为空", lastToast());
        assertFalse(server().state().called("POST", "oauth/login/account"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStoresNoToken() {
        typeAndLogin("13800000000", "654321");
        waitFor("failure toast", () -> "账号或密码错误".equals(lastToast()));
        // After a failed login the stored token stays the empty string.
        assertEquals("", SpUtil.INSTANCE.getString(Constant.INSTANCE.getUSER_REQUESTER_TOKEN()));
    }

    @Test
    public void encryptedCompanyOffersWeChatAuthorisation() {
        // On the server this account belongs to a company in encrypted mode, so login ends in a
        // HintDialog instead of MainActivity.
        typeAndLogin("13900000000", "123456");
        waitFor("hint dialog", () -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message_txt)).getText().toString().contains("加密模式"));

        // "去微信授权" runs wxLogin(); WeChat is not installed here
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("请先安装微信", lastToast());
        // Tapping the button dismisses the dialog even when WeChat is not installed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreementLinkOpensThePrivacyPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_agreement_login).performClick();
        assertTrue(started(WebViewCommonActivity.class).getStringExtra("PATH_URL").endsWith("webcall-app/app/view/#/privacyInfo"));
    }
}
