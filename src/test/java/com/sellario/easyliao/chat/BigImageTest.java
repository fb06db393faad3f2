/*
 * Checks the big picture screen's download button. A PNG URL must add exactly one .jpg file to the
 * public DCIM folder and toast success, while a URL naming an apk must toast failure. Each test
 * starts logged in with external storage mounted, and open screens are closed after each.
 */
package com.sellario.easyliao.chat;

import static com.sellario.easyliao.chat.ChatScreens.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.sellario.easyliao.AppTest;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.msg.activity.BigImageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The big picture screen shows a chat picture and saves it to the gallery (DCIM). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigImageTest extends AppTest {

    @After
    public void closeScreens() throws ReflectiveOperationException {
        ChatScreens.closeAll();
    }

    @Test
    public void savesThePictureToTheGallery() {
        loggedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Counts the files already in DCIM so the wait looks for exactly one more; a missing
        // folder counts as 0.
        int before = dcim.exists() ? dcim.list().length : 0;

        BigImageActivity.Companion.skipTo(MyApplication.app, server().baseUrl() + "static/icon.png");
        // skipTo starts the screen through the application, and the intent it queued is taken back
        // to build the activity.
        Intent intent = org.robolectric.Shadows.shadowOf(MyApplication.app).getNextStartedActivity();
        FragmentActivity big = ChatScreens.open(BigImageActivity.class, intent);
        big.findViewById(R.id.download_image).performClick();
        await("saved picture", () -> dcim.exists() && dcim.list().length == before + 1);
        // list()[0] is the new file only when the folder started empty.
        String name = dcim.list()[0];
        assertEquals(true, name.endsWith(".jpg"));
        assertEquals("图片保存成功", latestToast());
    }

    @Test
    public void aFileThatIsNoPictureIsNotReportedSaved() {
        loggedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BigImageActivity.Companion.skipTo(MyApplication.app, server().baseUrl() + "files/app-release.apk");
        Intent intent = org.robolectric.Shadows.shadowOf(MyApplication.app).getNextStartedActivity();
        // Built directly rather than through ChatScreens.open, so this test drives the lifecycle
        // to destroy itself.
        ActivityController<BigImageActivity> big = Robolectric.buildActivity(BigImageActivity.class, intent).setup();
        big.get().findViewById(R.id.download_image).performClick();
        // Waits for any toast with the save prefix, so success or failure both end the wait; the
        // assertion then tells them apart.
        await("save answered", () -> latestToast() != null && latestToast().startsWith("图片保存"));
        assertEquals("图片保存失败", latestToast());
        // closed, the screen no longer takes events
        big.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(big.get()));
    }
}
