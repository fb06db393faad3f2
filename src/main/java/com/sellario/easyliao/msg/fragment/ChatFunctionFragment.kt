/*
 * Sends a picked picture or file into the current chat. pick opens a system chooser, and
 * onActivityResult copies the result into the cache with copyToCache. upload then posts the file
 * to the company's chat upload address. On success, send builds the message JSON from the returned
 * address and the chat ids in the hosting activity's intent. Each step stops quietly, or with a
 * toast, when its input is missing.
 */
package com.sellario.easyliao.msg.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.UploadFile
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.visitor.model.VisitorBean
import java.io.File

/**
 * Page 0 of the chat's input panel ("+"): sends a picture or a file. The picked content is copied
 * to the cache, uploaded, and the returned address is sent into the chat through the hosting
 * IMChatFragment, as a picture (RECORD_WX_IMAGE) or a file (RECORD_FILE) message.
 */
class ChatFunctionFragment : BaseFragment() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        // Both entries run the same flow; only the MIME filter and request code differ, and the
        // request code later decides the message type.
        parentView.findViewById<View>(R.id.tv_function_image).setOnClickListener { pick("image/*", REQUEST_IMAGE) }
        parentView.findViewById<View>(R.id.tv_function_file).setOnClickListener { pick("*/*", REQUEST_FILE) }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    private fun pick(mimeType: String, requestCode: Int) {
        // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream, which
        // copyToCache needs.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, null), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, or a result with no URI, does nothing.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        if (requestCode != REQUEST_IMAGE && requestCode != REQUEST_FILE) return
        val file = copyToCache(uri)
        if (file == null) {
            MyToast.showText("文件读取失败")
            return
        }
        // REQUEST_IMAGE maps to RECORD_WX_IMAGE, which ChatSendViewHolder draws as a picture; a
        // pick from the file entry is sent as RECORD_FILE.
        upload(file, if (requestCode == REQUEST_IMAGE) "RECORD_WX_IMAGE" else "RECORD_FILE")
    }

    /** Copies the picked content into the cache under its display name. */
    private fun copyToCache(uri: Uri): File? {
        val resolver = activity?.contentResolver ?: return null
        // This fallback name is used when the provider has no display name, for example "file_"
        // followed by the current milliseconds.
        var name = "file_" + System.currentTimeMillis()
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        val dir = File(activity!!.cacheDir, "chat_upload")
        dir.mkdirs()
        // Each '/' in the display name becomes '_' so the name stays inside chat_upload. Picking
        // the same name twice overwrites the earlier copy.
        val file = File(dir, name.replace('/', '_'))
        return try {
            // A null input stream returns null. Any exception during the copy also gives null,
            // which the caller reports with a toast.
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            file
        } catch (e: Exception) {
            null
        }
    }

    private fun upload(file: File, type: String) {
        // With no stored company id, or while the fragment has no view, nothing is uploaded and
        // nothing is shown.
        val companyId = SpUtil.getString(Constant.COMPANY_ID) ?: return
        val view = view ?: return
        UploadFile.upLoadFile(ConfigUtil.baseUrl + "webcall-app/" + companyId + "/chat/upload", file, object : UploadFile.ImageCallBack {
            override fun successful(data: BaseEntity<*>) {
                // A response with null data is dropped without a message.
                val url = data.data?.toString() ?: return
                // Work is posted through the view captured before the upload, so the send and the
                // toast run on that view's UI thread.
                view.post { send(url, type) }
            }

            override fun fail(msg: String?) {
                view.post { MyToast.showText(msg ?: "上传失败") }
            }
        })
    }

    private fun send(url: String, type: String) {
        val intent = activity?.intent ?: return
        val send = JsonObject()
        // isVisitor decides which extra holds the chat: VISITOR_DATA as VisitorBean.ChatsBean, or
        // DATA as AllMsgBean. If the bean is missing, nothing is sent.
        if (intent.getBooleanExtra("isVisitor", false)) {
            val bean = intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean? ?: return
            send.addProperty("chatId", bean.dataId)
            send.addProperty("visitorStaticId", bean.visitorStaticId)
        } else {
            val bean = intent.getSerializableExtra("DATA") as AllMsgBean? ?: return
            send.addProperty("chatId", bean.dataId)
            send.addProperty("visitorStaticId", bean.visitorStaticId)
        }
        send.addProperty("message", url)
        send.addProperty("type", type)
        (parentFragment as? IMChatFragment)?.sendMessage(send)
    }

    override fun getLayoutId(): Int = R.layout.fragment_chat_function

    override fun getTAG(): String = TAG

    companion object {
        private const val TAG = "ChatFunctionFragment"
        /**
         * onActivityResult tells the two picks apart by these codes.
         */
        private const val REQUEST_IMAGE = 101
        private const val REQUEST_FILE = 102
    }
}
