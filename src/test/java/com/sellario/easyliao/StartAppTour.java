/*
 * Drives a first start on a 360x640 dp xxhdpi screen with native graphics. It builds the activity
 * named by the package's launch intent and advances the looper until the privacy popup shows. It
 * then accepts the popup, pages through the guide and taps the last page's image to reach
 * MainActivity. Each step's window is drawn into a bitmap and saved as a PNG, so a run leaves a
 * visual record.
 */
package com.sellario.easyliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (mvn -B test -Dtest=StartAppTour): starts the app as its host does, from the manifest's
 * launcher activity with the stand-in server running, follows the screens it opens as a person would (privacy popup,
 * agree, guide pages, main screen) and writes a PNG of each to target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTour extends AppTest {

    @Test
    public void firstStart() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launch);
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        shoot(splash, null, "1-splash");

        // Moves the main looper clock on 2 s; the popup must have been shown by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("privacy popup", popup);
        shoot(splash, popup.getContentView(), "2-privacy-popup");
        popup.getContentView().findViewById(R.id.agree).performClick();

        // The splash may start more than one activity, so queued intents are skipped until the
        // guide's.
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (!next.getComponent().getClassName().endsWith("GuideActivity")) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        FragmentActivity guide = (FragmentActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // Uses setCurrentItem without smooth scrolling, then idles, so each guide page is laid out
        // before its screenshot.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            shoot(guide, null, "3-guide-" + (page + 1));
        }
        // Only the fragment whose PAGE argument is 3 gets its image clicked. That click starts the
        // main screen, which is read next from the application's started-activity queue.
        for (android.support.v4.app.Fragment page : guide.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("PAGE") == 3) {
                page.getView().findViewById(R.id.img).performClick();
            }
        }

        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.sellario.easyliao.home.activity.MainActivity", main.getComponent().getClassName());
        Activity mainActivity = Robolectric.buildActivity(activityClass(main), main).setup().get();
        // One second of looper time lets the main screen's posted work run before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shoot(mainActivity, null, "4-main");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void shoot(Activity activity, View overlay, String name) throws Exception {
        // Idling first runs pending layout and posted work so the decor view has a size. The
        // assertion catches a window that was never laid out.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertTrue("decor view has no size", root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A popup lives in its own window outside the decor view. Its root is laid out to the
        // activity's size if it has none yet, then drawn on top of the same canvas.
        if (overlay != null) {
            View top = overlay.getRootView();
            if (top.getWidth() == 0) {
                top.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                top.layout(0, 0, root.getWidth(), root.getHeight());
            }
            top.draw(canvas);
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
