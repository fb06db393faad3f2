/*
 * Tests the feedback screen. An empty type or text is refused with a toast and no request. The
 * text length is counted and capped. A report is sent with its fields, then blocked for five
 * minutes using the time stored in SpUtil. The success screen leads back to the main screen. It
 * uses the toast and started-intent helpers from HomeTabTest.
 */
package com.sellario.easyliao.home;

import static com.sellario.easyliao.home.HomeTabTest.lastToast;
import static com.sellario.easyliao.home.HomeTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hjq.bar.TitleBar;
import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.AdviceActivity;
import com.sellario.easyliao.home.activity.AdviceSuccessActivity;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Feedback: required fields, length limit, five-minute throttle, report, success screen. */
public class FeedbackTest extends AppTest {

    private static AdviceActivity open() {
        loggedIn();
        return Robolectric.buildActivity(AdviceActivity.class).setup().get();
    }

    private static void submit(AdviceActivity a) {
        a.findViewById(R.id.tv_commit_advice).performClick();
    }

    @Test
    public void typeAndTextAreRequired() {
        AdviceActivity a = open();
        // Three cases give the same toast: neither field set, text only, and type only.
        submit(a);
        assertEquals("反馈类型与内容不能为空", lastToast());
        ((EditText) a.findViewById(R.id.et_advice_text)).setText("内容");
        submit(a);
        assertEquals("反馈类型与内容不能为空", lastToast());
        ((EditText) a.findViewById(R.id.et_advice_text)).setText("");
        a.findViewById(R.id.advice_type_one).performClick();
        submit(a);
        assertEquals("反馈类型与内容不能为空", lastToast());
        // "user/feeback" is the path as the server records it. No such call means none of the
        // three attempts reached the server.
        assertFalse(server().state().called("POST", "user/feeback"));
    }

    @Test
    public void lengthIsCountedAndCappedAt200Chinese() {
        AdviceActivity a = open();
        EditText text = a.findViewById(R.id.et_advice_text);
        TextView count = a.findViewById(R.id.advice_number);
        text.setText("ab中");
        // Three characters read as 2 on the counter, and the assertion fixes that counting rule.
        assertEquals("2/200", count.getText().toString());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 203; i++) tooLong.append('字');
        // 203 characters are cut to 200, the counter shows the limit, and a toast explains why.
        text.setText(tooLong);
        assertEquals(200, text.getText().length());
        assertEquals("200/200", count.getText().toString());
        assertEquals("最大长度为200个汉字！", lastToast());
    }

    @Test
    public void reportIsSentThenThrottledForFiveMinutes() {
        AdviceActivity a = open();
        a.findViewById(R.id.advice_type_two).performClick();
        ((EditText) a.findViewById(R.id.et_advice_text)).setText("希望增加夜间模式");
        submit(a);
        java.util.List<String> opened = new java.util.ArrayList<>();
        // All started intents are drained into opened, because other screens may start before the
        // success screen and in any order.
        waitFor("success screen", () -> {
            for (Intent i; (i = HomeTabTest.nextStarted()) != null; ) opened.add(i.getComponent().getClassName());
            return opened.contains(AdviceSuccessActivity.class.getName());
        });
        JsonObject sent = server().state().feedback.get(0);
        assertEquals("希望增加夜间模式", sent.get("content").getAsString());
        // The second type button sends type "2". createTime must look like yyyy-MM-dd HH:mm:ss.
        assertEquals("2", sent.get("feeBackType").getAsString());
        assertEquals("0", sent.get("phoneSystem").getAsString());
        assertTrue(sent.get("createTime").getAsString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // again at once: refused without asking the server
        submit(a);
        assertEquals("反馈过于频繁，请稍后再提交", lastToast());
        assertEquals(1, server().state().feedback.size());

        // five minutes later it goes through again
        SpUtil.INSTANCE.putLong(Constant.INSTANCE.getADVICE_TIME(), System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        submit(a);
        waitFor("second report", () -> server().state().feedback.size() == 2);

        // The success screen is built on its own, and its back button must start MainActivity.
        AdviceSuccessActivity done = Robolectric.buildActivity(AdviceSuccessActivity.class).setup().get();
        assertEquals("反馈结果", ((TitleBar) done.findViewById(R.id.title_advice_success)).getTitle().toString());
        done.findViewById(R.id.tv_back_home).performClick();
        started(MainActivity.class);
    }
}
