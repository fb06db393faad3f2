/*
 * Holds one row of an agent-sent chat message inflated from item_chat_send. The constructor finds
 * the views, keeps the content area's layout params and wires the click handlers once. setData
 * then runs on each bind: it hides the robot, contact and link areas and both send markers, and
 * picks showImage, showFile or showText from the record type and the message's extension. The
 * click handlers read the row position from itemView's tag as an Integer, so the tag must hold the
 * position whenever a tap can happen.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.adapter.IMChatAdapter;
import com.sellario.easyliao.msg.model.IMBean;
import com.sellario.easyliao.utils.DensityUtil;
import com.sellario.easyliao.utils.FileUtils;
import com.sellario.easyliao.utils.HtmlFromUtils;
import com.sellario.easyliao.utils.Keyboard;
import com.sellario.easyliao.view.im.BubbleImageView;
import com.sellario.easyliao.view.im.BubbleLinearLayout;
import com.sellario.easyliao.view.im.GifTextView;

/**
 * Row for a message the agent sent (senderType "0"), drawn on the right. One layout holds the
 * text, image and file areas; setData shows the one that matches the message type and hides the
 * others. Taps and long presses go to the adapter's listener with the position kept in the
 * itemView tag.
 */
public class ChatSendViewHolder extends IMBaseViewHolder<IMBean> {

    private Context mContext;
    TextView chatItemDate;
    ImageView chatItemHeader;
    GifTextView chatItemContentText;
    ImageView chatItemFail;
    ProgressBar chatItemProgress;
    BubbleImageView chatItemContentImage;
    LinearLayout chatItemLayoutContent;
    LinearLayout chatItemLayoutRobot;
    BubbleLinearLayout chatItemLayoutFile;
    ImageView ivFileType;
    TextView tvFileName;
    TextView tvFileSize;
    BubbleLinearLayout chatItemLayoutContact;
    BubbleLinearLayout chatItemLayoutLink;

    private IMChatAdapter.onItemClickListener onItemClickListener;
    private Handler handler;
    /**
     * This is the content area's own params object, taken once in the constructor. showText and
     * showFile change it in place and set it back, so each bind overwrites the width the previous
     * row left.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public ChatSendViewHolder(ViewGroup parent, IMChatAdapter.onItemClickListener onItemClickListener, Handler handler) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_send, parent, false));
        // The views must be found first, because the params lookup and the click wiring below
        // dereference them.
        findViewByIds(this.itemView);
        this.mContext = parent.getContext();
        this.onItemClickListener = onItemClickListener;
        this.handler = handler;
        // The cast requires the content area's parent in item_chat_send to be a RelativeLayout.
        layoutParams = (RelativeLayout.LayoutParams) chatItemLayoutContent.getLayoutParams();
        setItemClick();
    }

    private void findViewByIds(View view) {
        chatItemDate = view.findViewById(R.id.chat_item_date);
        chatItemHeader = view.findViewById(R.id.chat_item_header);
        chatItemContentText = view.findViewById(R.id.chat_item_content_text);
        chatItemFail = view.findViewById(R.id.chat_item_fail);
        chatItemProgress = view.findViewById(R.id.chat_item_progress);
        chatItemContentImage = view.findViewById(R.id.chat_item_content_image);
        chatItemLayoutContent = view.findViewById(R.id.chat_item_layout_content);
        chatItemLayoutRobot = view.findViewById(R.id.chat_item_qa_content);
        chatItemLayoutFile = view.findViewById(R.id.chat_item_layout_file);
        ivFileType = view.findViewById(R.id.iv_file_type);
        tvFileName = view.findViewById(R.id.tv_file_name);
        tvFileSize = view.findViewById(R.id.tv_file_size);
        chatItemLayoutContact = view.findViewById(R.id.chat_item_layout_contact);
        chatItemLayoutLink = view.findViewById(R.id.chat_item_layout_link);
    }

    @Override
    public void setData(IMBean t) {
        // A null time shows an empty string so a recycled row does not keep the old date.
        chatItemDate.setText(t.getCreateTime() != null ? t.getCreateTime() : "");
        chatItemHeader.setImageResource(R.mipmap.icon_im_people_head);
        // Messages in the list have reached the server, so neither marker is shown.
        chatItemProgress.setVisibility(View.GONE);
        chatItemFail.setVisibility(View.GONE);
        chatItemLayoutRobot.setVisibility(View.GONE);
        chatItemLayoutContact.setVisibility(View.GONE);
        chatItemLayoutLink.setVisibility(View.GONE);

        String type = t.getType();
        // The extension is taken from the message, which holds the address for file and image
        // records.
        String extension = FileUtils.Companion.getInstance().getExtensionName(t.getMessage());
        // A file record whose extension is an image is drawn as a picture. RECORD_FILE with
        // "a.JPG" goes to showImage, and with "a.pdf" to showFile. Any type other than the image
        // and file types is drawn as text, whatever its extension.
        boolean isImageFile = ("RECORD_FILE".equals(type) || "RECORD_FILES".equals(type)) && isImageExtension(extension);
        if ("RECORD_WX_IMAGE".equals(type) || "RECORD_SCREENSHOTS".equals(type) || isImageFile) {
            showImage(t.getMessage());
        } else if ("RECORD_FILE".equals(type) || "RECORD_FILES".equals(type)) {
            showFile(t.getMessage(), extension);
        } else {
            showText(t.getMessage());
        }
    }

    private void showText(String message) {
        chatItemContentImage.setVisibility(View.GONE);
        chatItemLayoutFile.setVisibility(View.GONE);
        chatItemContentText.setVisibility(View.VISIBLE);
        chatItemLayoutContent.setVisibility(View.VISIBLE);
        // Html.fromHtml strips the markup to plain text; a null message becomes an empty string.
        String text = Html.fromHtml(message != null ? message : "").toString();
        // Text containing ']' goes through Keyboard.dealContent and setSpanText with the handler.
        // Otherwise an Activity context renders the text through HtmlFromUtils, and any other
        // context sets it as plain text.
        if (text.contains("]")) {
            chatItemContentText.setSpanText(handler, Keyboard.dealContent(text), false);
        } else if (mContext instanceof Activity) {
            HtmlFromUtils.setTextFromHtml((Activity) mContext, chatItemContentText, text);
        } else {
            chatItemContentText.setText(text);
        }
        // The width is measured with the text view's own paint, on the trimmed displayed text,
        // after the send colour is set.
        TextPaint paint = chatItemContentText.getPaint();
        paint.setColor(ContextCompat.getColor(mContext, R.color.chat_send_text));
        int textWidth = (int) paint.measureText(chatItemContentText.getText().toString().trim());
        // The bubble's width follows the text. Below dip2px(200) it is the text width plus
        // dip2px(30); at or above that it fills the parent. For example, if dip2px(200) is 400 and
        // dip2px(30) is 60, 120 px of text gives a 180 px bubble.
        if (textWidth < DensityUtil.INSTANCE.dip2px(200)) {
            layoutParams.width = textWidth + DensityUtil.INSTANCE.dip2px(30);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Height is reset here too, because showFile writes the same params object.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        chatItemLayoutContent.setLayoutParams(layoutParams);
    }

    private void showImage(String url) {
        // The content area is hidden together with its text, so only the bubble image shows.
        chatItemLayoutContent.setVisibility(View.GONE);
        chatItemContentText.setVisibility(View.GONE);
        chatItemLayoutFile.setVisibility(View.GONE);
        chatItemContentImage.setVisibility(View.VISIBLE);
        // Glide's into() replaces any earlier request on this view, so a recycled row loads only
        // the current address.
        Glide.with(mContext).load(url).into(chatItemContentImage);
    }

    private void showFile(String url, String extension) {
        // the file card sits inside the content area, in place of the text
        chatItemContentText.setVisibility(View.GONE);
        chatItemContentImage.setVisibility(View.GONE);
        chatItemLayoutContent.setVisibility(View.VISIBLE);
        chatItemLayoutFile.setVisibility(View.VISIBLE);
        // WRAP_CONTENT undoes the fixed or MATCH_PARENT width that a text bind may have left on
        // the shared params.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        chatItemLayoutContent.setLayoutParams(layoutParams);
        tvFileName.setText(FileUtils.Companion.getInstance().getFileName(url));
        String size = FileUtils.Companion.getInstance().getFileSize(url);
        // A null size shows an empty string rather than the previous row's size.
        tvFileSize.setText(size != null ? size : "");
        // The extension is lower-cased so "PDF" and "pdf" match. A null extension becomes "",
        // because a switch on a null String would throw, and it falls through to the unknown icon.
        String ext = extension != null ? extension.toLowerCase() : "";
        switch (ext) {
            case "doc":
            case "docx":
                ivFileType.setImageResource(R.mipmap.icon_im_docx);
                break;
            case "ppt":
            case "pptx":
                ivFileType.setImageResource(R.mipmap.icon_im_pptx);
                break;
            case "xls":
            case "xlsx":
                ivFileType.setImageResource(R.mipmap.icon_im_xls);
                break;
            case "pdf":
                ivFileType.setImageResource(R.mipmap.icon_im_pdf);
                break;
            case "zip":
                ivFileType.setImageResource(R.mipmap.icon_im_zip);
                break;
            case "txt":
                ivFileType.setImageResource(R.mipmap.icon_im_txt);
                break;
            default:
                ivFileType.setImageResource(R.mipmap.icon_im_unknow);
                break;
        }
    }

    /**
     * Matches png, jpg, jpeg or gif case-insensitively; null is never an image.
     */
    private static boolean isImageExtension(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase();
        return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif");
    }

    private void setItemClick() {
        // The listeners are wired once per holder and read the tag at tap time, so they follow
        // rebinding. onItemClickListener is called without a null check, so the constructor
        // expects a non-null listener.
        chatItemContentImage.setOnClickListener(v -> onItemClickListener.onImageClick(chatItemContentImage, (Integer) itemView.getTag()));
        chatItemContentText.setOnClickListener(v -> onItemClickListener.onClickText(chatItemContentText, (Integer) itemView.getTag()));
        // Returning true consumes the long press, so the click listener on the same view does not
        // also fire.
        chatItemContentImage.setOnLongClickListener(v -> {
            onItemClickListener.onLongClickImage(v, (Integer) itemView.getTag());
            return true;
        });
        chatItemContentText.setOnLongClickListener(v -> {
            onItemClickListener.onLongClickText(v, (Integer) itemView.getTag());
            return true;
        });
    }
}
