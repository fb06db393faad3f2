/*
 * Shows one picture full screen, loaded by URL from the "imgUrl" extra, and lets the user save a
 * copy of it to the gallery. initView binds the image view, loads the bitmap with Glide and
 * registers on the default EventBus; onDestroy unregisters it. Any ZooBus event posted while the
 * screen is open closes it. Tapping the download button downloads the raw file through Glide,
 * decodes it to a bitmap and hands it to saveImageToGallery, which writes a JPEG under DCIM,
 * inserts it into MediaStore and broadcasts a media scan; a toast then reports success or failure.
 */
package com.sellario.easyliao.msg.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.utils.RomUtils
import com.sellario.easyliao.utils.statubar.Eyes
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.im.image.ZooBus

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BigImageActivity : BaseActivity() {

    private val TAG = "BigImageActivity"

    override fun getTAG(): String {
        return TAG
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    private var bigImage:ImageView?=null

    /**
     * Besides giving the layout, this sets the status bar: it is made translucent with the flag
     * true on Oppo or Vivo ROMs and false on all others, and its text color is set afterwards.
     */
    override fun getLayoutId(): Int {
        if (RomUtils.isOppo() || RomUtils.isVivo()){
            Eyes.translucentStatusBar(this,true)
        }else{
            Eyes.translucentStatusBar(this,false)
        }
        Eyes.setStatusTextColor(true,this)
        return R.layout.activity_image_big
    }

    companion object {
        /**
         * Both starters take the application object rather than an activity, so
         * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
         */
        fun skipTo(activity: MyApplication) {
            val intent = Intent(activity, BigImageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
        fun skipTo(activity: MyApplication,imgUrl:String) {
            val intent = Intent(activity, BigImageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("imgUrl",imgUrl)
            activity.startActivity(intent)
        }
    }

    override fun initView() {
        bigImage = findViewById(R.id.big_image)
        // Registration here is paired with unregister in onDestroy, so the bus holds no reference
        // to a destroyed activity.
        EventBus.getDefault().register(this)
        val imageUrl = intent.getStringExtra("imgUrl")
        // bigImage was bound on the line above, so the !! cannot fail here.
        Glide.with(this).asBitmap().load(imageUrl).into(bigImage!!)
        findViewById<ImageView>(R.id.download_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The same URL that was shown is downloaded again for saving.
                saveImgToLocal(this@BigImageActivity, imageUrl)
            }
        })
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(zoomBus: ZooBus) {
        Log.d("zoomBus", "" + zoomBus.toString())
        finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun saveImgToLocal(context: Context, url: String) {
        // downloadOnly gives the cached File rather than a decoded image, and preload starts the
        // request without any view target, so the listener is the only place the result is
        // handled.
        Glide.with(context).downloadOnly().load(url)
                .listener(object : RequestListener<File> {

                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // decodeFile gives null for a file that is no picture; success is told only
                        // once the picture is written.
                        val bitmap = if (resource != null) BitmapFactory.decodeFile(resource.absolutePath) else null
                        val saved = bitmap != null && saveImageToGallery(bitmap)
                        Toast.makeText(context, if (saved) "图片保存成功" else "图片保存失败", Toast.LENGTH_SHORT).show()
                        // Returning false lets Glide carry on with its own handling after the
                        // callback.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                        Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show()
                        return false
                    }
                }).preload()
    }

    /**
     * Writes nothing when external storage is not mounted. The name comes from the current time in
     * ms, so 1234567890123 ms gives 1234567890123.jpg. Returns whether the picture was written.
     */
    fun saveImageToGallery(mBitmap: Bitmap): Boolean {
        val sdStatus = Environment.getExternalStorageState()
        // Any state other than MEDIA_MOUNTED, read-only included, makes the save fail, and the
        // caller then shows the failure toast.
        if (sdStatus != Environment.MEDIA_MOUNTED) {
            MyToast.showText("sdcard未使用")
            return false
        }
        val appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val fileDir = appDir.absoluteFile
        if (!fileDir.exists()) {
            // mkdir creates only the last folder level and its result is not checked; a failure
            // surfaces as FileNotFoundException when the stream is opened.
            fileDir.mkdir()
        }
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(fileDir, fileName)
        try {
            val fos = FileOutputStream(file)
            //通过io流的方式来压缩保存图片
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            //把文件插入到系统图库
            try {
                // A FileNotFoundException from the MediaStore insert is only printed; the JPEG
                // already written to DCIM stays, and the method still returns true.
                MediaStore.Images.Media.insertImage(application.contentResolver, file.absolutePath, fileName, null)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        //通知图库更新
        application.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        return true
    }
}
