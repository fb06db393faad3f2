/*
 * Shows one received chat-history entry in an item_chat_accept row. The constructor inflates the
 * row, looks up its views and wires click and long-click handlers that report the row's position
 * to the adapter's listener. setData then sets the date, picks a header icon and, by message type,
 * shows text, an image or a file card while hiding the other views. The content layout's
 * LayoutParams object is read once in the constructor, then resized in place and reapplied on each
 * bind that changes the row's size.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellario.easyliao.R;
import com.sellario.easyliao.msg.adapter.ChatHistoryAdapter;
import com.sellario.easyliao.msg.model.IMChatHistory;
import com.sellario.easyliao.utils.DensityUtil;
import com.sellario.easyliao.utils.FileUtils;
import com.sellario.easyliao.utils.HtmlFromUtils;
import com.sellario.easyliao.utils.Keyboard;
import com.sellario.easyliao.view.im.BubbleImageView;
import com.sellario.easyliao.view.im.BubbleLinearLayout;
import com.sellario.easyliao.view.im.GifTextView;

import java.net.URL;
import java.util.Objects;

/**
 * 客户接受的消息
 */
public class HistoryChatAcceptViewHolder extends IMBaseViewHolder<IMChatHistory> {

    private static final String TAG = "ChatAcceptViewHolder";
    TextView chatItemDate;
    ImageView chatItemHeader;
    GifTextView chatItemContentText;
    BubbleImageView chatItemContentImage;
    ImageView chatItemVoice;
    LinearLayout chatItemLayoutContent;
    TextView chatItemVoiceTime;
    BubbleLinearLayout chatItemLayoutFile;
    ImageView ivFileType;
    TextView tvFileName;
    TextView tvFileSize;
    BubbleLinearLayout chatItemLayoutContact;
    TextView tvContactSurname;
    TextView tvContactPhone;
    BubbleLinearLayout chatItemLayoutLink;
    TextView tvLinkSubject;
    TextView tvLinkText;
    ImageView ivLinkPicture;
    /**
     * Receives the row's clicks and long clicks; it is assigned after the handlers are wired,
     * which works because each lambda reads this field only when the event fires.
     */
    private ChatHistoryAdapter.OnclickListen onItemClickListener;
    /**
     * Used by Glide and, for rich text, cast to Activity, so text rows need an Activity here.
     */
    private Context mContext;

    //图片展示、表情显示
    private Handler handler;

    /**
     * The same LayoutParams instance the content layout holds, so each bind that resizes the row
     * overwrites what the previous bind left on it.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public HistoryChatAcceptViewHolder(Context context, ViewGroup parent, ChatHistoryAdapter.OnclickListen listen, Handler handler) {
        // Inflation uses the parent's context, while the separately passed context is the one kept
        // for image loading and HTML rendering.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_accept, parent, false));
        findViewByIds(itemView);
        setItemLongClick();
        setItemClick();
        this.mContext = context;
        this.onItemClickListener = listen;
        this.handler = handler;
        // The cast holds only if chat_item_layout_content sits directly in a RelativeLayout;
        // otherwise construction throws ClassCastException.
        layoutParams = (RelativeLayout.LayoutParams) chatItemLayoutContent.getLayoutParams();
    }

    private void findViewByIds(View view) {
        chatItemDate = view.findViewById(R.id.chat_item_date);
        chatItemHeader = view.findViewById(R.id.chat_item_header);
        chatItemContentText = view.findViewById(R.id.chat_item_content_text);
        chatItemContentImage = view.findViewById(R.id.chat_item_content_image);
        chatItemVoice = view.findViewById(R.id.chat_item_voice);
        chatItemLayoutContent = view.findViewById(R.id.chat_item_layout_content);
        chatItemVoiceTime = view.findViewById(R.id.chat_item_voice_time);
        chatItemLayoutFile = view.findViewById(R.id.chat_item_layout_file);
        ivFileType = view.findViewById(R.id.iv_file_type);
        tvFileName = view.findViewById(R.id.tv_file_name);
        tvFileSize = view.findViewById(R.id.tv_file_size);
        chatItemLayoutContact = view.findViewById(R.id.chat_item_layout_contact);
        tvContactSurname = view.findViewById(R.id.tv_contact_surname);
        tvContactPhone = view.findViewById(R.id.tv_contact_phone);
        chatItemLayoutLink = view.findViewById(R.id.chat_item_layout_link);
        tvLinkSubject = view.findViewById(R.id.tv_link_subject);
        tvLinkText = view.findViewById(R.id.tv_link_text);
        ivLinkPicture = view.findViewById(R.id.iv_link_picture);
    }

    /**
     * 从网络地址加载HTML中的图片
     */
    Html.ImageGetter imgGetter = source -> {
        Drawable drawable;
        URL url;
        try {
            // Opens the stream on the calling thread and blocks until the image is read. A
            // malformed URL, a network error or undecodable data all end in the catch, and the
            // null return leaves that image out.
            url = new URL(source);
            drawable = Objects.requireNonNull(Drawable.createFromStream(url.openStream(), "img"));
        } catch (Exception e) {
            return null;
        }
        // A Drawable draws nothing until it has bounds, so it is sized to its natural pixel size,
        // e.g. 64×64 for a 64×64 source.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),

                drawable.getIntrinsicHeight());
        return drawable;
    };

    @Override
    public void setData(IMChatHistory msg) throws Exception {

        // Setting an empty string explicitly clears the date a recycled row may still show.
        chatItemDate.setText(msg.getCreate_time() != null ? msg.getCreate_time() : "");

        // Switching on a String throws NullPointerException when the type is null, so the entry
        // needs a type. Any type other than these four gets the generic icon.
        switch (msg.getType()) {
            case "360":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_360);
                break;
            case "sogou":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_sogou);
                break;
            case "baidu":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_baidu);
                break;
            case "google":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_google);
                break;
            default:
                chatItemHeader.setImageResource(R.mipmap.icon_msg_other);
        }
        // A type matched by no case, such as "360", leaves visibility and size as the previous
        // bind set them.
        switch (msg.getType()) {
            case "voice":
                chatItemVoice.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                // A fixed bubble of 120×48 dp, converted to pixels for the current screen density.
                layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;
            case "LINK":
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                // For LINK the link card is hidden as well, so the row shows only the date and the
                // header icon.
                chatItemLayoutLink.setVisibility(View.GONE);
                break;
            case "contact":
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                break;
            case "RECORD_FILE":
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                // The layout was hidden two lines up and is shown here, so the net result is
                // visible.
                chatItemLayoutContent.setVisibility(View.VISIBLE);
                chatItemLayoutFile.setVisibility(View.VISIBLE);

                // A null extension makes requireNonNull throw NullPointerException, which leaves
                // setData through its throws clause.
                String extensionName = Objects.requireNonNull(FileUtils.Companion.getInstance().getExtensionName(msg.getMessage()));
                // Matching is case-sensitive, so "JPG" or "PDF" falls to the unknown branch. Image
                // extensions switch to the inline image view, and the others keep the file card
                // with an icon and a fixed label, e.g. docx gives the docx icon and 文档.doc; the
                // size field is never set.
                switch (extensionName) {
                    case "jpeg":
                    case "jpg":
                    case "png":
                        chatItemVoice.setVisibility(View.GONE);
                        chatItemLayoutContent.setVisibility(View.GONE);
                        chatItemContentText.setVisibility(View.GONE);
                        chatItemContentImage.setVisibility(View.VISIBLE);
                        chatItemLayoutContact.setVisibility(View.GONE);
                        chatItemLayoutFile.setVisibility(View.GONE);
                        // The message text itself is passed to Glide as the image source.
                        Glide.with(mContext).load(msg.getMessage()).into(chatItemContentImage);
                        layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                        layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                        chatItemLayoutContent.setLayoutParams(layoutParams);
                        break;
                    case "doc":
                    case "docx":
                        ivFileType.setImageResource(R.mipmap.icon_im_docx);
                        tvFileName.setText("文档.doc");
                        break;
                    case "ppt":
                    case "pptx":
                        ivFileType.setImageResource(R.mipmap.icon_im_pptx);
                        tvFileName.setText("文档.ppt");
                        break;
                    case "xls":
                    case "xlsx":
                        ivFileType.setImageResource(R.mipmap.icon_im_xls);
                        tvFileName.setText("文档.xlsx");
                        break;
                    case "pdf":
                        ivFileType.setImageResource(R.mipmap.icon_im_pdf);
                        tvFileName.setText("文档.pdf");
                        break;
                    case "zip":
                        ivFileType.setImageResource(R.mipmap.icon_im_zip);
                        tvFileName.setText("文档.zip");
                        break;
                    case "txt":
                        ivFileType.setImageResource(R.mipmap.icon_im_txt);
                        tvFileName.setText("文档.txt");
                        break;
                    // Any extension not listed above, including an empty one, gets the unknown
                    // icon and label.
                    default:
                        ivFileType.setImageResource(R.mipmap.icon_im_unknow);
                        tvFileName.setText("?.未知");
                }
                break;
            case "RECORD_WX_IMAGE":
            case "RECORD_SCREENSHOTS":
                chatItemVoice.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.VISIBLE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                Glide.with(mContext).load(msg.getMessage()).into(chatItemContentImage);
                layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;
            case "RECORD_RECORD":
            case "RECORD_RICH_TEXT":
            case "RECORD_SYSTEM":
                // Only the plain text of the result is used below, so no image is fetched for it on
                // the main thread; HtmlFromUtils is given the message and fetches its images itself.
                Spanned spanned = Html.fromHtml(msg.getMessage(), null, null);
                // The "]" test runs on the tag-stripped text, so a "]" inside HTML attributes does
                // not count. Such text goes through Keyboard.dealContent, and everything else is
                // rendered from the raw HTML.
                if (spanned.toString().contains("]")) {
                    //替换显示自定义表情，再显示图片
                    chatItemContentText.setSpanText(handler, Keyboard.dealContent(spanned.toString()), false);
                } else {
                    // The cast throws ClassCastException unless the holder was built with an
                    // Activity context.
                    HtmlFromUtils.setTextFromHtml((Activity) mContext, chatItemContentText,
                            msg.getMessage());
                }
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.VISIBLE);
                chatItemLayoutContent.setVisibility(View.VISIBLE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                // Measures the trimmed text that was just set, in pixels. With a density of 2, 200
                // dp is 400 px, so text 150 px wide gives a bubble 150 + 60 = 210 px wide, and
                // text 450 px wide fills the parent.
                int width = (int) chatItemContentText.getPaint().measureText(chatItemContentText.getText().toString().trim());
                if (width < DensityUtil.INSTANCE.dip2px(200)) {
                    layoutParams.width = width + DensityUtil.INSTANCE.dip2px(30);
                } else {
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                // Height wraps so multi-line text grows the bubble, replacing the fixed 48 dp
                // height an image or voice bind may have left.
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }

    public void setItemLongClick() {
        chatItemContentImage.setOnLongClickListener(v -> {
            // The adapter must store the row position in itemView's tag as an Integer, or the cast
            // fails. Returning true consumes the press, so no click follows the long click.
            onItemClickListener.onLongClickImage(v, (Integer) itemView.getTag());
            return true;
        });
        chatItemContentText.setOnLongClickListener(v -> {
            onItemClickListener.onLongClickText(v, (Integer) itemView.getTag());
            return true;
        });
    }

    public void setItemClick() {
        // The text and image views, not the whole row, receive clicks, and each passes its own
        // view and the tagged position.
        chatItemContentImage.setOnClickListener(v -> onItemClickListener.onImageClick(chatItemContentImage, (Integer) itemView.getTag()));
        chatItemContentText.setOnClickListener(v -> onItemClickListener.onClickText(chatItemContentText, (Integer) itemView.getTag()));
    }
}
