package com.sellario.easyliao.msg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.activity.AllMsgActivity;
import com.sellario.easyliao.msg.activity.ScanActivity;
import com.sellario.easyliao.msg.activity.ScanTextActivity;
import com.sellario.easyliao.msg.fragment.AllMsgFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** TEMPORARY: screenshots of the msg screens for a look; to be deleted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MsgShotsTmp extends MsgTest {

    @Test
    public void shots() throws Exception {
        for (int i = 0; i < 5; i++) state().addNotice(USER, "1", "客户跟进提醒", "跟进客户 " + i);
        AllMsgFragment centre = openMessageTab();
        moment();
        shoot(main.get(), null, "msg-1-centre");
        RecyclerView rows = centre.getView().findViewById(R.id.recyclerView_msg);
        row(rows, 2).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shoot(main.get(), popup.getContentView(), "msg-2-longpress");
        popup.dismiss();
        row(rows, rowTitled(rows, "CRM提醒")).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        Activity list = launch(AllMsgActivity.class, next).get();
        moment();
        shoot(list, null, "msg-3-crm-list");
        Intent scan = new Intent(list, ScanActivity.class);
        shoot(launch(ScanActivity.class, scan).get(), null, "msg-4-scan");
        Intent text = new Intent(list, ScanTextActivity.class).putExtra("TEXT", "WIFI:S:office;P:12345678;;");
        shoot(launch(ScanTextActivity.class, text).get(), null, "msg-5-scan-text");
        for (String t : new String[]{"通话提醒", "在线消息"}) {
            row(rows, rowTitled(rows, t)).performClick();
            Activity a = launch(AllMsgActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
            moment();
            shoot(a, null, "msg-6-" + t);
        }
    }

    private static void shoot(Activity activity, View overlay, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (overlay != null) {
            View top = overlay.getRootView();
            int[] loc = new int[2];
            top.getLocationOnScreen(loc);
            canvas.save();
            canvas.translate(loc[0], loc[1]);
            top.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
