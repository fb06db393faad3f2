/*
 * Lets the user pick JPEG and PNG images from the device's media store, grouped by folder, and
 * sets the chosen file paths as the activity result. On resume it asks for storage permission
 * through AndPermission. Once permission is held, it scans MediaStore on a pool thread and hands
 * the grouped result to the main thread through a Handler, which builds the grid adapter and the
 * folder list. The grid, the slide-in folder list and the camera cell all feed one selection list,
 * mSelectList, which returnData puts into the result Intent under KEY_RESULT before finishing.
 * Camera and storage permission requests share one request code, so onActivityResult decides what
 * to resume by whether the scan has produced mFolderMap yet.
 */
package com.sellario.easyliao.view.photo;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.easyliao.R;
import com.sellario.easyliao.base.BaseActivity;
import com.sellario.easyliao.utils.DensityUtil;
import com.sellario.easyliao.utils.FileUtils;
import com.sellario.easyliao.utils.JudgeUtil;
import com.sellario.easyliao.utils.NameThreadFactory;
import com.sellario.easyliao.utils.permission.AndPermission;
import com.sellario.easyliao.utils.permission.PermissionsChecker;
import com.sellario.easyliao.view.MyToast;
import com.sellario.easyliao.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 图片选择器
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener, PhotoAdapter.OnItemClickListener
        , PhotoAdapter.PhotoClickCallBack, FolderAdapter.OnItemClickListener {

    /**
     * 请求相机
     */
    public static final int REQUEST_CAMERA                                          = 1;
    private static final String TAG                                                 = "PhotoPickerActivity";
    /**
     * 最多选择图片个数
     */
    public static final int    DEFAULT_NUM                                          = 9;
    /**
     * 最多选择数量
     */
    public static final String EXTRA_MAX_MUN                                        = "max_num";
    /**
     * 是否显示相机
     */
    public static final String EXTRA_SHOW_CAMERA                                    = "is_show_camera";
    /**
     * 选择模式
     */
    public static final String EXTRA_SELECT_MODE                                    = "select_mode";
    /**
     * 单选
     */
    public static final int    MODE_SINGLE                                          = 0;
    /**
     * 多选
     */
    public static final int    MODE_MULTI                                           = 1;
    /**
     * 图片选择结果
     */
    public static final String KEY_RESULT                                           = "picker_result";
    /**
     * 全部照片
     */
    private static final String ALL_PHOTO                                           = "全部图片";
    private final int                                  REQUEST_CODE                 = 0X111;
    /**
     * Upper limit on selections handed to the adapter; it falls back to DEFAULT_NUM (9) when the
     * launching Intent omits it, as skipSingleResultTo does.
     */
    private int                          mMaxNum;
    private boolean                     mIsShowCamera;
    /**
     * MODE_SINGLE or MODE_MULTI; single mode hides the count button and returns as soon as a photo
     * is tapped.
     */
    private int                          mSelectMode;
    /**
     * True while the folder list is shown or sliding in; toggle flips it each time it starts an
     * animation, and the dim layer reads it to decide whether a touch closes the list.
     */
    private boolean                     mIsFolderViewShow;
    /**
     * Set once the ViewStub has been inflated; a ViewStub can be inflated only once, so later
     * toggles reuse the views found on the first call.
     */
    private boolean                     mIsFolderViewInit;
    /**
     * 相册名
     */
    private TextView                                   floderName;
    /**
     * 照片显示数量
     */
    private TextView                                   photoNum;
    /**
     * 底部选择栏
     */
    private View                                       bottomTabBar;
    /**
     * 相册图片
     */
    private RecyclerView xtRecyclerView;
    /**
     * Null until getPhotosSuccess creates it on the main thread after the scan.
     */
    private PhotoAdapter adapter;
    /**
     * 相册列表视图
     */
    private RecyclerView       mFolderRecycleview;
    private FolderAdapter folderAdapter;
    /**
     * Photos currently shown in the grid; it starts as the whole-photo list, is refilled in place
     * when a folder is chosen, and is passed to the preview screen.
     */
    private ArrayList<Photo> mPhotoLists  =new ArrayList<>();
    /**
     * Paths chosen so far; it is rebuilt from the adapter on each selection change, appended to by
     * a camera capture, and sent back as the result.
     */
    private ArrayList<String> mSelectList=new ArrayList<>();
    /**
     * Scan result keyed by directory path, plus one whole-photo entry; it stays null until the
     * scan finishes, and onResume and onActivityResult use that to tell whether loading is still
     * needed.
     */
    private Map<String, PhotoFolder> mFolderMap;
    /**
     * Set before the scan task is submitted and never reset.
     */
    private boolean scanStarted;
    /**
     * Entries shown in the folder list, with the whole-photo entry first; the FolderAdapter is
     * built over this same list, and folder clicks index into it by position.
     */
    private final List<PhotoFolder> folders=new ArrayList<>();
    /**
     * 使用Handler处理获取图片出来后的逻辑
     */
    private Handler handler=new Handler(msg -> {
        // Runs on the thread that created the Handler, the one that constructed the activity, so
        // the adapter and views are touched there rather than on the scanning thread.
        getPhotosSuccess();
        return false;
    });
    /**
     * Destination of the pending camera capture, kept so onActivityResult can broadcast and return
     * its path.
     */
    private File    mTmpFile;
    /**
     * In single mode, a tap also opens the preview before the result is returned.
     */
    private boolean isCheckBigPhoto;
    private TitleBar tvTitle;
    /**
     * Pool with four core threads named after the class; only the folder scan is submitted to it
     * here.
     */
    private ScheduledThreadPoolExecutor executor;

    /**
     * 跳转到图片选择器
     *
     * @param context
     */
    public static void skipTo(Context context, int mode, int selectCount, boolean isShowCamera, boolean isCheckBigPhoto) {
        Intent intent=new Intent(context, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_MAX_MUN, selectCount);
        intent.putExtra(EXTRA_SHOW_CAMERA, isShowCamera);
        // The preview flag travels under a literal key, which readParams reads back using the same
        // string.
        intent.putExtra("CHECK_BIG_PHOTO", isCheckBigPhoto);
        context.startActivity(intent);
    }

    public static void skipSingleResultTo(Activity context, boolean isShowCamera, int requestCode) {
        // Only the camera flag is passed, so readParams falls back to single mode and a limit of
        // DEFAULT_NUM; the result reaches the caller's onActivityResult under requestCode.
        Intent intent=new Intent(context, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, isShowCamera);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化参数
     */
    private void readParams() {
        mMaxNum=getIntent().getIntExtra(EXTRA_MAX_MUN, DEFAULT_NUM);
        mIsShowCamera=getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mSelectMode=getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        isCheckBigPhoto=getIntent().getBooleanExtra("CHECK_BIG_PHOTO", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        if (!FileUtils.Companion.getInstance().isExternalStorageAvailable()) {
            MyToast.Companion.showText(getString(R.string.no_sd_card));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        executor=new ScheduledThreadPoolExecutor(4, new NameThreadFactory(getClass().getSimpleName()));
        // Must run before the mode check below, which hides the count button in single mode.
        readParams();
        tvTitle=findViewById(R.id.title_bar);
        tvTitle.setTitleContent(getResources().getString(R.string.whole_photo));
        xtRecyclerView=findViewById(R.id.xt_recyclerview);
        //GridLayoutManager是一个用于在矩形网格中布置项目的顺序行的布局管理器。这取决于布局的方向，如果连续的物品在水平轴的同一位置，它们有相同的大小。
        GridLayoutManager layoutManager=new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        xtRecyclerView.setLayoutManager(layoutManager);
        xtRecyclerView.setHasFixedSize(true);
        bottomTabBar=findViewById(R.id.bottom_tab_bar);
        floderName=findViewById(R.id.floder_name);
        photoNum=findViewById(R.id.photo_num);
        floderName.setOnClickListener(this);
        photoNum.setOnClickListener(this);
        if (mSelectMode == MODE_SINGLE) {
            photoNum.setVisibility(View.GONE);
        }
        // 为了避免触摸列表其他地方的时候关闭了列表
        bottomTabBar.setOnTouchListener((v, event) -> true);
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        // The map is set only when the scan ends, so a scan already running is not started again.
        if (scanStarted) return;
        scanStarted=true;
        //子线程开始扫描
        executor.execute(() -> mFolderMap=getPhotos(PhotoPickerActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floder_name:
                // Passes the shared folder list; if the scan has not finished, the list is still
                // empty and opens with no entries.
                toggleFolderList(folders);
                break;
            case R.id.photo_num:
                returnData();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化图片文件夹列表视图
     */
    @SuppressLint("ClickableViewAccessibility")
    private void toggleFolderList(List<PhotoFolder> folders) {
        // Only on the first toggle: inflate the stub, wire the folder adapter over the shared
        // list, and build both animations.
        if (!mIsFolderViewInit) {
            ViewStub stub=findViewById(R.id.floder_stub);
            stub.inflate();
            View dimLayout=findViewById(R.id.dim_layout);
            mFolderRecycleview=findViewById(R.id.floderRecycleview);
            LinearLayoutManager layoutManager=new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mFolderRecycleview.setLayoutManager(layoutManager);
            folderAdapter=new FolderAdapter(this, folders);
            mFolderRecycleview.setAdapter(folderAdapter);
            folderAdapter.setOnItemClickListener(this);
            // Touches on the dim layer close an open list and are consumed; while the list is
            // hidden they pass through.
            dimLayout.setOnTouchListener((v, event) -> {
                if (mIsFolderViewShow) {
                    // 如果文件夹列表是出于打开状态点击则关闭它
                    toggle();
                    return true;
                }
                return false;
            });
            initAnimation(dimLayout);
            mIsFolderViewInit=true;
        }

        // Opens the list on the first call; later calls alternate between open and closed.
        toggle();
    }

    private void toggle() {
        // Starts the animation opposite to the current state; the flag flips at once, not when the
        // animation ends.
        if (mIsFolderViewShow) {
            outAnimatorSet.start();
            mIsFolderViewShow=false;
        } else {
            inAnimatorSet.start();
            mIsFolderViewShow=true;
        }
    }

    /**
     * Filled in initAnimation, so toggle must not run before the first toggleFolderList has built
     * them.
     */
    AnimatorSet inAnimatorSet =new AnimatorSet();
    AnimatorSet outAnimatorSet=new AnimatorSet();

    /**
     * 初始化动画效果
     *
     * @param dimLayout
     */
    private void initAnimation(View dimLayout) {
        TypedValue typedValue=new TypedValue();
        int actionBarHeight=0;
        // Leaves the height at 0 when the theme defines no action bar size.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight=TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // Distance the list slides: the screen height from DensityUtil minus three action-bar
        // heights, e.g. 1920 - 3 × 168 = 1416 px below its resting place.
        int height=DensityUtil.INSTANCE.getHeightInPx() - 3 * actionBarHeight;
        // The dim layer fades to 70% opacity at most, so the grid stays visible behind it.
        ObjectAnimator showAlphaAnimator=ObjectAnimator.ofFloat(dimLayout, "alpha", 0.0f, 0.7f);
        ObjectAnimator hideAlphaAnimator=ObjectAnimator.ofFloat(dimLayout, "alpha", 0.7f, 0.0f);
        ObjectAnimator showTranslationAnimator=ObjectAnimator.ofFloat(mFolderRecycleview, "translationY", height, 0.0f);
        ObjectAnimator hideTranslationAnimator=ObjectAnimator.ofFloat(mFolderRecycleview, "translationY", 0.0f, height);
        LinearInterpolator interpolator=new LinearInterpolator();
        // Slide and fade run together over 300 ms at a constant rate; the out set plays the same
        // values in reverse.
        inAnimatorSet.play(showTranslationAnimator).with(showAlphaAnimator);
        inAnimatorSet.setDuration(300);
        inAnimatorSet.setInterpolator(interpolator);
        outAnimatorSet.play(hideTranslationAnimator).with(hideAlphaAnimator);
        outAnimatorSet.setDuration(300);
        outAnimatorSet.setInterpolator(interpolator);
    }

    @Override
    public void onItemClick(ViewGroup parent, int position) {
        switch (parent.getId()) {
            case R.id.xt_recyclerview:
                //相机条目
                if (adapter.isShowCamera() && position == 0) {
                    // The camera cell is position 0 only when the adapter shows it. Without camera
                    // permission the shared permission screen opens, and a grant leads to
                    // showCamera through onActivityResult, because the scan map already exists by
                    // then.
                    if (PermissionsChecker.Companion.getInstance().lacksPermissions(Manifest.permission.CAMERA)) {
                        AndPermission.Companion.startActivityForResult(this, REQUEST_CODE, Manifest.permission.CAMERA);
                    } else {
                        showCamera();
                    }
                } else {
                    // In single mode a tap opens the preview if enabled and also returns the
                    // adapter's current selection at once, finishing the picker; in multi mode a
                    // tap only opens the preview.
                    if (mSelectMode == MODE_SINGLE) {
                        //跳转到大图查看
                        if (isCheckBigPhoto) {
                            skipToBigPhoto(position);
                        }
                        // 单选直接返回图片路径
                        if (adapter == null) {
                            return;
                        }
                        mSelectList.clear();
                        mSelectList.addAll(adapter.getSelectedPhotosPath());
                        returnData();
                    } else {
                        skipToBigPhoto(position);
                    }
                }
                break;
            case R.id.floderRecycleview:
                // All folders are cleared first, so only the tapped one ends up selected.
                for (PhotoFolder photoFolder : folders) {
                    photoFolder.setSelected(false);
                }
                PhotoFolder photoFolder=folders.get(position);
                photoFolder.setSelected(true);
                folderAdapter.notifyDataSetChanged();
                // The grid list is refilled in place, then the adapter is set again so the grid
                // redraws from the new contents.
                mPhotoLists.clear();
                mPhotoLists.addAll(photoFolder.getPhotoList());
                // Only the entry named ALL_PHOTO keeps the camera cell, following the launch
                // setting; every other folder hides it, which also removes the one-position
                // offset.
                if (ALL_PHOTO.equals(photoFolder.getName())) {
                    adapter.setIsShowCamera(mIsShowCamera);
                } else {
                    adapter.setIsShowCamera(false);
                }
                xtRecyclerView.setAdapter(adapter);
                tvTitle.setTitleContent(photoFolder.getName());
                //关闭文件夹列表
                toggle();
                break;
        }
    }

    /**
     * 跳转到大图
     *
     * @param position
     */
    private void skipToBigPhoto(int position) {
        // An empty grid has nothing to preview, so the call is skipped.
        if (mPhotoLists != null && mPhotoLists.size() > 0) {
            int temp=position;
            // Adapter positions count the camera cell but photo indices do not: with the camera
            // shown, tapping position 3 previews mPhotoLists index 2.
            if (adapter != null && adapter.isShowCamera()) {
                temp=position - 1;
            }
            // 预览
            BigPhotoActivity.Companion.skipTo(PhotoPickerActivity.this, temp, mSelectMode, mSelectList, mPhotoLists);
        }
    }

    @Override
    public void onPhotoClick() {
        if (adapter == null) {
            return;
        }
        // The list is rebuilt from the adapter's selection on every change rather than patched.
        mSelectList.clear();
        mSelectList.addAll(adapter.getSelectedPhotosPath());
        // With 3 selected, "3" is inserted into the ok_s format and the button is enabled; with
        // none, it shows plain ok text and is disabled.
        if (mSelectList.size() > 0) {
            photoNum.setEnabled(true);
            photoNum.setText(String.format(getString(R.string.ok_s), String.valueOf(mSelectList.size())));
        } else {
            photoNum.setEnabled(false);
            photoNum.setText(getString(R.string.ok));
        }
    }

    private void showCamera() {
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes ahead only if some app can handle the capture intent; otherwise a toast is shown
        // and mTmpFile is left unchanged.
        if (intent.resolveActivity(getPackageManager()) != null) {
            mTmpFile=FileUtils.Companion.getInstance().createPhotoFile();
            Uri urlForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                urlForFile=FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mTmpFile);
            } else {
                urlForFile=Uri.fromFile(mTmpFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, urlForFile);
            // The camera writes to EXTRA_OUTPUT, so the result Intent's data is not read; the path
            // comes from mTmpFile instead.
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取手机照片文件夹
     *
     * @param context
     */
    private Map<String, PhotoFolder> getPhotos(final Context context) {
        // Runs on an executor thread and touches no views. One extra entry, keyed and named by the
        // whole_photo string, collects every grouped photo.
        Map<String, PhotoFolder> floders=new HashMap<>(16);
        String strWholePhoto=getString(R.string.whole_photo);
        PhotoFolder wholePhoto=new PhotoFolder();
        wholePhoto.setName(strWholePhoto);
        wholePhoto.setDirPath(strWholePhoto);
        wholePhoto.setPhotoList(new ArrayList<>());
        floders.put(strWholePhoto, wholePhoto);
        Uri mImageUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver=context.getContentResolver();
        // Only JPEG and PNG rows are read, newest modification first, so each folder list and the
        // whole-photo list keep that order.
        Cursor cursor=mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + " in(?, ?)",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // The path comes from the DATA column and the rotation from ORIENTATION; both indices are
        // looked up once, before the loop.
        int pathIndex=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int orientationIndex=cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        while (cursor.moveToNext()) {
            String path=cursor.getString(pathIndex);
            int degrees=cursor.getInt(orientationIndex);
            File file=new File(path);
            File parentFile=file.getParentFile();
            // A path with no parent directory cannot be grouped, so it is skipped and left out of
            // the whole-photo list too.
            if (parentFile == null) {
                continue;
            }
            String dirPath=parentFile.getAbsolutePath();
            PhotoFolder photoFloder;
            Photo photo=new Photo(path, 0, degrees);
            // Each photo goes both into its directory's folder and into the whole-photo folder.
            if (floders.containsKey(dirPath)) {
                photoFloder=floders.get(dirPath);
                floders.get(dirPath).getPhotoList().add(photo);
                //扫描到的相册图片加入我们所有图片中
                floders.get(strWholePhoto).getPhotoList().add(photo);
            } else {
                photoFloder=new PhotoFolder();
                List<Photo> photoList=new ArrayList<>();
                photoList.add(photo);
                photoFloder.setPhotoList(photoList);
                photoFloder.setDirPath(dirPath);
                // The display name is the last path segment, e.g. /storage/emulated/0/DCIM/Camera
                // gives Camera; the full path remains the key, so same-named folders in different
                // places stay apart.
                String folderName=dirPath.substring(dirPath.lastIndexOf(File.separator) + 1, dirPath.length());
                photoFloder.setName(folderName);
                floders.put(dirPath, photoFloder);
                floders.get(strWholePhoto).getPhotoList().add(photo);
            }
        }
        cursor.close();
        // 通知主线程前先保存结果
        mFolderMap=floders;
        // The message carries no data; the handler reads mFolderMap, which is set just above.
        handler.sendEmptyMessage(0);
        return floders;
    }

    /**
     * 图片扫描完成数据加载
     */
    private void getPhotosSuccess() {
        // Looks up the whole-photo entry by ALL_PHOTO and appends its photos to the grid list.
        if (mFolderMap != null && mFolderMap.get(ALL_PHOTO).getPhotoList() != null) {
            //加入到全局显示列表中
            mPhotoLists.addAll(mFolderMap.get(ALL_PHOTO).getPhotoList());
        }
        // The adapter is created only here, after the scan, with the launch options; its item
        // click listener is attached last.
        adapter=new PhotoAdapter(this, mPhotoLists);
        adapter.setIsShowCamera(mIsShowCamera);
        adapter.setSelectMode(mSelectMode);
        adapter.setMaxNum(mMaxNum);
        adapter.setPhotoClickCallBack(this);
        xtRecyclerView.setAdapter(adapter);
        // HashMap order is arbitrary, so the ALL_PHOTO entry is inserted at index 0 and marked
        // selected, and the rest follow in map order.
        Set<String> keys=mFolderMap.keySet();
        for (String key : keys) {
            if (ALL_PHOTO.equals(key)) {
                PhotoFolder photoFolder=mFolderMap.get(key);
                photoFolder.setSelected(true);
                folders.add(0, photoFolder);
            } else {
                folders.add(mFolderMap.get(key));
            }
        }
        // The folder button stays hidden when there are no folders.
        if (folders.size() > 0) {
            floderName.setVisibility(View.VISIBLE);
        } else {
            floderName.setVisibility(View.GONE);
        }
        adapter.setOnItemClickListener(this);
    }

    /**
     * 选择图片后返回数据
     */
    private void returnData() {
        // Whatever mSelectList holds is returned, an empty list included, always with RESULT_OK.
        Intent data=new Intent();
        data.putStringArrayListExtra(KEY_RESULT, mSelectList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        JudgeUtil.INSTANCE.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (mTmpFile != null && resultCode == RESULT_OK) {
                    // Asking the media scanner to index the new file lets it appear in MediaStore
                    // queries later. The captured path is then returned at once; a cancelled
                    // capture (resultCode not RESULT_OK) returns nothing.
                    Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mTmpFile.getAbsolutePath()));
                    sendBroadcast(intent);
                    mSelectList.add(mTmpFile.getAbsolutePath());
                    // 返回结果
                    returnData();
                }
                break;
            // One request code covers both the storage and the camera permission requests, and a
            // denial of either closes the picker.
            case REQUEST_CODE:
                if (resultCode == AndPermission.Companion.getPERMISSIONS_DENIED()) {
                    finish();
                } else if (resultCode == AndPermission.Companion.getPERMISSIONS_GRANTED()) {
                    //做相关的数据加载
                    if (this.mFolderMap == null) {
                        initdata();
                    } else {
                        if (!PermissionsChecker.Companion.getInstance().lacksPermissions(Manifest.permission.CAMERA))
                            showCamera();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permission screen or the camera.
        // Loading starts only while no scan map exists, and initdata's flag blocks a second scan
        // while one is still running.
        if (PermissionsChecker.Companion.getInstance().lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AndPermission.Companion.startActivityForResult(this, REQUEST_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (this.mFolderMap == null) {
                initdata();
            }
        }
    }


    @NotNull
    @Override
    public String getTAG() {
        return TAG;
    }
}
