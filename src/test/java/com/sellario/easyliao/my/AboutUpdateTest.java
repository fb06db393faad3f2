/*
 * Tests the About screen, reached through the Me tab and Settings, against the stub server's
 * update record. Tapping the version row shows an UpdateDialog once the server answers; its update
 * button starts DownloadService, which the test builds and runs itself, then waits for the
 * installer intent, progress at 100% and an APK whose bytes equal the served file. A second test
 * points the APK URL at a missing file and expects a retryable dialog; a third sets the server's
 * version to the app's, expects no dialog, and checks the guide and two web-page rows.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellario.easyliao.R;
import com.sellario.easyliao.home.activity.GuideActivity;
import com.sellario.easyliao.home.dialogs.UpdateDialog;
import com.sellario.easyliao.my.activity.AboutActivity;
import com.sellario.easyliao.my.activity.SettingActivity;
import com.sellario.easyliao.service.DownloadService;
import com.sellario.easyliao.view.webview.WebViewCommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The version, the update check, the download of the new version with its progress, the guide replay. */
public class AboutUpdateTest extends MeTest {

    /**
     * Before each test, storage permission is granted and external storage mounted, so the APK can
     * be written under the app's external files directory that the first test reads back.
     */
    @Before
    public void storage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private AboutActivity about() {
        openMeTab();
        SettingActivity s = openFromTab(R.id.tv_setting, SettingActivity.class);
        s.findViewById(R.id.tv_about).performClick();
        // The intent the Settings row started is used to build the About screen through its full
        // lifecycle, as the system would.
        return Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
    }

    private static UpdateDialog checkForUpdate(AboutActivity a) {
        a.findViewById(R.id.tv_about).performClick();
        // The dialog appears only after the server's answer, so the latest dialog is polled until
        // it is an UpdateDialog.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent downloadService() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && (i.getComponent() == null || !DownloadService.class.getName().equals(i.getComponent().getClassName())));
        assertNotNull("DownloadService started", i);
        return i;
    }

    /** Runs the service the dialog's "更新" started, as the system would. */
    private static void runDownload() {
        Intent service = downloadService();
        // The "url" extra must be the stub server's full address of the APK, with the server base
        // in front of the file path.
        assertEquals(server().baseUrl() + "files/app-release.apk", service.getStringExtra("url"));
        // create() then a first start with flags 0 and start id 1 runs the download as the system
        // would deliver the start.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionIsOfferedDownloadedWithProgressAndOpenedForInstall() throws Exception {
        AboutActivity a = about();
        assertEquals("版本2.1.0", rightText(a, R.id.tv_about));
        UpdateDialog d = checkForUpdate(a);
        View dv = d.getWindow().getDecorView();
        assertEquals("发现新版本 V2.2.0", text(dv, R.id.tv_versions));
        // The changelog list must hold one row for each of the three entries in the stub's update
        // record.
        assertEquals(3, ((RecyclerView) dv.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dv.findViewById(R.id.tv_cancel).getVisibility()); // isForceInstall 0: may be put off

        // The progress bar must show at once on tap; later(0) then runs the work the click posted
        // to the main looper before the service is looked for.
        dv.findViewById(R.id.tv_update).performClick();
        assertEquals(View.VISIBLE, d.getProgressBar().getVisibility());
        later(0);
        runDownload();
        Intent[] install = new Intent[1];
        // Started activities are drained and only the ACTION_VIEW one is kept; the one-element
        // array lets the lambda hand it out.
        waitFor("the installer", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // When the installer opens, the progress reads 100 in both bar and label and the dialog
        // has closed.
        assertEquals(100, d.getProgressBar().getProgress());
        assertEquals("100%", d.getTvProgress().getText().toString());
        assertFalse(d.isShowing());
        File apk = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DownloadService.APK_NAME);
        // Byte-for-byte equality with the served file shows the whole APK was written under the
        // external Downloads directory with the service's APK_NAME.
        assertArrayEquals(server().state().files.get("files/app-release.apk").bytes, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadCanBeRetried() {
        // The stub state is changed under its own lock, as everywhere the server thread may be
        // reading it.
        synchronized (server().state()) {
            // The server has no such file, so the download fails and must report it by toast.
            server().state().update.addProperty("apkUrl", "{base}files/missing.apk");
        }
        AboutActivity a = about();
        UpdateDialog d = checkForUpdate(a);
        d.findViewById(R.id.tv_update).performClick();
        later(0);
        Intent service = downloadService();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        waitFor("the failure", () -> "下载失败，请稍后重试".equals(lastToast()));
        // After the failure the dialog stays open with the update button back and the progress bar
        // gone, so the user can try again.
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_update).getVisibility());
        assertEquals(View.GONE, d.getProgressBar().getVisibility());
    }

    @Test
    public void currentVersionGetsNoDialogAndTheOtherRowsOpenTheirPages() {
        synchronized (server().state()) {
            // With the server's version equal to the 2.1.0 the row shows, there is nothing newer
            // to offer.
            server().state().update.addProperty("appVersionNumber", "2.1.0");
        }
        AboutActivity a = about();
        a.findViewById(R.id.tv_about).performClick();
        // The request is awaited first, then later(200) gives its answer time to open a dialog if
        // one were coming.
        waitFor("the check", () -> server().state().called("GET", "/common/startup/getisneedupdate"));
        later(200);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        a.findViewById(R.id.tv_new_introduce).performClick();
        // The guide is replayed with isLogin false; the default true makes a missing extra fail.
        assertFalse(started(GuideActivity.class).getBooleanExtra("isLogin", true));
        a.findViewById(R.id.tv_secret_about).performClick();
        // Both legal rows open the common web view on paths under the server base.
        assertEquals(server().baseUrl() + "webcall-app/app/view/#/privacyPolicy", started(WebViewCommonActivity.class).getStringExtra("PATH_URL"));
        a.findViewById(R.id.tv_user_rules).performClick();
        assertEquals(server().baseUrl() + "webcall-app/app/view/#/userAgreement", started(WebViewCommonActivity.class).getStringExtra("PATH_URL"));
    }
}
