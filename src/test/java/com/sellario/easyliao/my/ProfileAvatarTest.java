/*
 * Tests the profile screen and the photo picker against images that @Before writes through
 * FakeMediaStore: a JPEG dated 100, a PNG dated 200 in another folder, and a GIF dated 300 that
 * must never be offered. NATIVE graphics mode gives real bitmaps, so files can be drawn,
 * compressed and read back. The first test picks the older photo, uploads it as the avatar and
 * expects JPEG bytes on the server; the second checks folder filtering, selection count and the
 * preview; the third checks that granting storage after the permission screen lists each photo
 * once. grid and item wait for adapter counts and force a layout so item views exist.
 */
package com.sellario.easyliao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sellario.easyliao.R;
import com.sellario.easyliao.my.activity.UserInformationActivity;
import com.sellario.easyliao.view.photo.BigPhotoActivity;
import com.sellario.easyliao.utils.permission.AndPermission;
import com.sellario.easyliao.view.photo.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

/** The profile, a new avatar picked from the device's photos and uploaded, the photo preview. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAvatarTest extends MeTest {

    /**
     * Paths of the two photos the picker may offer, set anew before each test.
     */
    private String older, newer;

    @Before
    public void devicePhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and camera are granted so the picker can list photos and show its camera tile
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider's rows are static, so images left by an earlier test are removed first.
        FakeMediaStore.clear();
        // The provider is registered under the "media" authority, the one MediaStore URIs use.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File root = app.getExternalFilesDir(null);
        older = FakeMediaStore.addImage(new File(root, "DCIM/Camera"), "older.jpg", Color.RED, 100);
        newer = FakeMediaStore.addImage(new File(root, "Pictures/Screenshots"), "newer.png", Color.BLUE, 200);
        FakeMediaStore.addImage(new File(root, "DCIM/Camera"), "moving.gif", Color.GREEN, 300); // not a JPEG/PNG: not offered
    }

    @Test
    public void profileShowsAndAPickedPhotoIsUploadedAsTheNewAvatar() {
        synchronized (server().state()) {
            // Without an avatar the tab and the profile show the name's initial instead.
            user().headImageUrl = null;
        }
        View tab = openMeTab();
        assertEquals("张", text(tab, R.id.tv_user_names));

        UserInformationActivity info = openFromTab(R.id.cl_header, UserInformationActivity.class);
        assertEquals("张三", rightText(info, R.id.tv_in_name));
        assertEquals("13800000000", rightText(info, R.id.tv_phone));
        assertEquals(ME, rightText(info, R.id.tv_client));
        assertEquals("示例科技有限公司", rightText(info, R.id.tv_firm));
        assertEquals("1001", rightText(info, R.id.tv_firm_id));
        assertEquals("张", text(info.getWindow().getDecorView(), R.id.default_head_text));

        info.findViewById(R.id.cl_header).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = grid(picker, 3); // the camera tile, then the photos newest first
        assertEquals("全部图片", text(picker.findViewById(R.id.title_bar), R.id.tv_title));
        // The grid reads camera tile at 0, then the photo dated 200 at 1 and the photo dated 100
        // at 2, so position 2 is the older photo.
        item(grid, 2).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(older), result.getStringArrayListExtra(PhotoPickerActivity.KEY_RESULT));
        // The picker's result is handed to the profile screen as the system would, which starts
        // the upload.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, result);

        waitFor("the upload", () -> user().headImageUrl != null);
        // The stored URL carries the "{base}" prefix; without it, it is the key of the uploaded
        // file in the stub state.
        String stored = user().headImageUrl.replace("{base}", "");
        byte[] bytes = server().state().files.get(stored).bytes;
        assertEquals("a JPEG (compressed before upload)", (byte) 0xFF, bytes[0]);
        // FF then D8 is the JPEG start-of-image marker, so the picked file was re-encoded before
        // upload.
        assertEquals((byte) 0xD8, bytes[1]);
        ImageView head = info.findViewById(R.id.tv_user_head);
        waitFor("the new avatar on the profile", () -> head.getDrawable() != null);

        main.pause().resume();
        // After the resume the tab shows the avatar, so its initial label is empty.
        waitFor("the avatar on the tab instead of the initial", () -> text(tab, R.id.tv_user_names).isEmpty());
    }

    @Test
    public void foldersFilterThePhotosAndAPhotoOpensInThePreview() {
        View tab = openMeTab();
        // With these arguments the grid holds just the two photos, no camera tile.
        PhotoPickerActivity.skipTo(me().getActivity(), PhotoPickerActivity.MODE_MULTI, 9, false, true);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started(PhotoPickerActivity.class)).setup().get();
        RecyclerView grid = grid(picker, 2);

        picker.findViewById(R.id.floder_name).performClick();
        RecyclerView folders = picker.findViewById(R.id.floderRecycleview);
        later(400);
        // The folder list builds after its opening animation, hence the wait of 400 ms above.
        assertEquals(3, folders.getAdapter().getItemCount()); // all photos, Camera, Screenshots
        assertEquals("全部图片", text(item(folders, 0), R.id.tv_folder_name));
        // The two folders are not in a fixed order, so Screenshots is found by name at 1 or 2.
        int screenshots = text(item(folders, 1), R.id.tv_folder_name).equals("Screenshots") ? 1 : 2;
        item(folders, screenshots).performClick();
        later(400);
        // Screenshots holds only the PNG; choosing all photos again restores both.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Screenshots", text(picker.findViewById(R.id.title_bar), R.id.tv_title));
        picker.findViewById(R.id.floder_name).performClick();
        item(folders, 0).performClick();
        later(400);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Ticking the first photo's check box selects it, so the confirm button counts one.
        item(grid, 0).findViewById(R.id.iv_photo_check).performClick();
        assertEquals("确定(1)", text(picker.getWindow().getDecorView(), R.id.photo_num));
        // Tapping the second photo's body opens the preview at it, position 2 of 2.
        item(grid, 1).performClick();
        Intent preview = started(BigPhotoActivity.class);
        BigPhotoActivity big = Robolectric.buildActivity(BigPhotoActivity.class, preview).setup().get();
        assertEquals("2 / 2", text(big.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(2, ((ViewPager) big.findViewById(R.id.viewPager)).getAdapter().getCount());
        CheckBox check = big.findViewById(R.id.iv_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        // The second photo was not ticked in the grid, so its check box starts unchecked; tapping
        // it checks it.
        assertTrue(!check.isChecked());
        check.performClick();
        assertTrue(check.isChecked());
        ((ViewPager) big.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("1 / 2", text(big.getWindow().getDecorView(), R.id.tv_title));
        assertTrue("the photo selected in the grid", check.isChecked());
    }

    @Test
    public void photosAreListedOnceWhenStorageIsGrantedOnTheFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is denied first so the picker asks for it by starting the permission screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMeTab();
        PhotoPickerActivity.skipTo(me().getActivity(), PhotoPickerActivity.MODE_MULTI, 9, false, true);
        ActivityController<PhotoPickerActivity> controller = Robolectric.buildActivity(PhotoPickerActivity.class, started(PhotoPickerActivity.class)).setup();
        PhotoPickerActivity picker = controller.get();
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        // Pause, grant, the granted result, then resume: the picker sees the grant both through
        // the result and through the resume, either of which could load the photos.
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(picker).receiveResult(ask.intent, AndPermission.Companion.getPERMISSIONS_GRANTED(), null);
        controller.resume();

        RecyclerView grid = picker.findViewById(R.id.xt_recyclerview);
        waitFor("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);
        // The main looper runs in 50 ms steps for about a second of real time, so a second load
        // would have landed by the check below.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) later(50);
        assertEquals("each photo once", 2, grid.getAdapter().getItemCount());
    }

    private static RecyclerView grid(PhotoPickerActivity picker, int items) {
        RecyclerView grid = picker.findViewById(R.id.xt_recyclerview);
        // The wait asks for exactly the given count, not at least it.
        waitFor("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items);
        return grid;
    }

    private static View item(RecyclerView list, int position) {
        // Pending adapter updates run first; then the list is measured 1080 wide and up to 1920
        // high and laid out, since findViewByPosition returns only views that are laid out; an
        // unbound position fails with the message below.
        later(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View v = list.getLayoutManager().findViewByPosition(position);
        if (v == null) throw new AssertionError("no item at " + position);
        return v;
    }
}
