/*
 * Tests the password screen reached through the Me tab, Settings and the account-and-safety
 * screen. fill types the old password, the new one and its repeat, then taps commit; empty fields
 * and a repeat that differs must be refused with a toast before any request, while a full form is
 * posted and judged by the server. Success closes the screen and leaves the MD5 of the new
 * password stored; a wrong old password keeps the stored hash and the screen.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.sellario.easyliao.R;
import com.sellario.easyliao.my.activity.AccountAndSafeActivity;
import com.sellario.easyliao.my.activity.PsdSettingActivity;
import com.sellario.easyliao.my.activity.SettingActivity;
import com.sellario.easyliao.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Changing the password (MD5 of old and new), the empty-field and repeat checks, a wrong old one. */
public class PasswordTest extends MeTest {

    /**
     * The stub user's stored hash before any change; the refusal test checks it is still there.
     */
    private static final String OLD_MD5 = "e10adc3949ba59abbe56e057f20f883e"; // 123456

    private PsdSettingActivity open() {
        openMeTab();
        SettingActivity s = openFromTab(R.id.tv_setting, SettingActivity.class);
        s.findViewById(R.id.tv_account).performClick();
        AccountAndSafeActivity safe = Robolectric.buildActivity(AccountAndSafeActivity.class, started(AccountAndSafeActivity.class)).setup().get();
        safe.findViewById(R.id.tv_psd).performClick();
        return Robolectric.buildActivity(PsdSettingActivity.class, started(PsdSettingActivity.class)).setup().get();
    }

    /**
     * Each call is one commit attempt, so the latest toast afterwards is that attempt's result.
     */
    private static void fill(PsdSettingActivity p, String old, String neu, String again) {
        ((EditText) p.findViewById(R.id.et_old_psd)).setText(old);
        ((EditText) p.findViewById(R.id.et_new_psd)).setText(neu);
        ((EditText) p.findViewById(R.id.et_new_psd_affirm)).setText(again);
        p.findViewById(R.id.tv_commit_psd).performClick();
    }

    @Test
    public void newPasswordIsSavedAsMd5AndTheScreenCloses() {
        PsdSettingActivity p = open();
        EditText old = p.findViewById(R.id.et_old_psd);
        p.findViewById(R.id.img_old_show).performClick(); // the eye shows the text in clear
        assertFalse(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A second tap on the eye masks the text again.
        p.findViewById(R.id.img_old_show).performClick();
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);

        fill(p, "123456", "abc12345", "abc12345");
        waitFor("the screen to close", p::isFinishing);
        // The server must hold the MD5 the app's own MD5Util computes for the new password, not
        // the plain text.
        assertEquals(MD5Util.INSTANCE.MD5("abc12345"), user().passwordMd5);
        assertEquals("修改成功", lastToast());
    }

    @Test
    public void emptyFieldsAndDifferentRepeatsAreNotSent() {
        PsdSettingActivity p = open();
        fill(p, "", "abc12345", "abc12345");
        assertEquals("输入不能为空", lastToast());
        // An empty repeat is refused the same way as an empty old password.
        fill(p, "123456", "abc12345", "");
        assertEquals("输入不能为空", lastToast());
        // A repeat differing in its last character gets its own message.
        fill(p, "123456", "abc12345", "abc12346");
        assertEquals("新密码两次输入不一致", lastToast());
        // later(100) lets any posted work run before checking that no update request was made.
        later(100);
        assertFalse(server().state().called("POST", "/user/updatePassword"));
        assertFalse(p.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        PsdSettingActivity p = open();
        // The old password differs from the stored one by an extra character, so only the server
        // can refuse it.
        fill(p, "1234567", "abc12345", "abc12345");
        waitFor("the server's answer", () -> "原密码错误".equals(lastToast()));
        assertEquals(OLD_MD5, user().passwordMd5);
        assertFalse(p.isFinishing());
    }
}
