/*
 * Binds one incoming chat message to a reused list row. The constructor inflates the row, finds
 * its views, registers click and long-click handlers that report the row position stored in the
 * item view's tag, and keeps the content container's layout params. setData shows the creation
 * time and an avatar chosen by channel. It then uses the message type to pick which of the text,
 * image, file and other sections are visible, and resizes the content container by rewriting that
 * one params object. A row is rebound to different messages, and a branch resets only the views
 * and sizes it touches itself.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.net.URL;
import java.util.Objects;

public class ChatAcceptViewHolder extends IMBaseViewHolder<IMBean> {
    private static final String TAG = "ChatAcceptViewHolder";

    private Context mContext;
    TextView chatItemDate;//时间
    ImageView chatItemHeader;//头像
    GifTextView chatItemContentText;//文字内容
    BubbleImageView chatItemContentImage;//图片
    ImageView chatItemVoice;//语音
    TextView chatItemVoiceTime;//语音时长

    LinearLayout chatItemLayoutContent;//内容区域

    BubbleLinearLayout chatItemLayoutFile;//文件区域
    ImageView ivFileType;//文件type
    TextView tvFileName;//文件名
    TextView tvFileSize;//文件大小

    BubbleLinearLayout chatItemLayoutContact;//名片区域
    TextView tvContactSurname;//名片姓
    TextView tvContactPhone;//名片电话

    BubbleLinearLayout chatItemLayoutLink;//链接区域
    TextView tvLinkSubject;//主题
    TextView tvLinkText;//内容
    ImageView ivLinkPicture;//链接图片

    private IMChatAdapter.onItemClickListener onItemClickListener;
    /**
     * Passed to the text view when it renders content that takes the emoji path.
     */
    private Handler handler;
    /**
     * The same params object the content container holds; setData mutates and reapplies it, so
     * width and height carry over from the previous bind unless a branch overwrites them.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public ChatAcceptViewHolder(ViewGroup parent, IMChatAdapter.onItemClickListener onItemClickListener,
                                Handler handler) {
        // The row is inflated against the parent without attaching, so the parent's layout params
        // apply while the list does the attaching.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_accept, parent, false));
        // Must run before the listener setup, which attaches to the views found here.
        findViewByIds(this.itemView);
        // Listeners are registered before onItemClickListener is assigned below; this works
        // because the lambdas read the field when a click happens, not when they are registered.
        setItemLongClick();
        setItemClick();
        // This context is cast to Activity on the HTML path in setData, so the parent must belong
        // to an Activity or that path throws ClassCastException.
        this.mContext = parent.getContext();
        this.onItemClickListener = onItemClickListener;
        this.handler = handler;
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

    @Override
    public void setData(IMBean t) throws Exception {
        // A missing creation time clears the label instead of leaving the previous row's date in
        // place.
        chatItemDate.setText(t.getCreateTime() != null ? t.getCreateTime() : "");
        //设置头像
        switch (t.getChannel()) {
            case "baidu":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_baidu);
                break;
            case "google":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_google);
                break;
            case "sogou":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_sogou);
                break;
            case "360":
                chatItemHeader.setImageResource(R.mipmap.icon_msg_360);
                break;
            default:
                chatItemHeader.setImageResource(R.mipmap.icon_msg_other);
                break;
        }
        // A null type throws NullPointerException; a type not listed changes no content views, so
        // they keep whatever state the previous bind left.
        switch (t.getType()) {
            case "RECORD_RICH_TEXT":
            case "RECORD_RECORD":
            case "RECORD_SYSTEM": {
                // Only the text is taken here, with no image fetch on the main thread; HtmlFromUtils
                // below is given the message itself and shows its images once fetched in the background.
                CharSequence charSequence = Html.fromHtml(t.getMessage(), null, null);
                //判断是否有表情
                if (charSequence.toString().contains("]")) {
                    //转换成带emoji的spannable
                    chatItemContentText.setSpanText(handler, Keyboard.dealContent(charSequence.toString()), false);
                } else {
                    // Text with no closing bracket goes to HtmlFromUtils as the raw HTML message,
                    // not the text already parsed above.
                    HtmlFromUtils.setTextFromHtml((Activity) mContext, chatItemContentText, t.getMessage());
                }
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.VISIBLE);
                chatItemLayoutContent.setVisibility(View.VISIBLE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);

                // Measures the trimmed text as a single line, in pixels, with the view's own
                // paint. If dip2px(200) is 400 and dip2px(30) is 60, a 150 px text gives a width
                // of 210, while a 450 px text fills the parent.
                int maxWidth = (int) chatItemContentText.getPaint().measureText(chatItemContentText.getText().toString().trim());
                if (maxWidth < DensityUtil.INSTANCE.dip2px(200)) {
                    layoutParams.width = maxWidth + DensityUtil.INSTANCE.dip2px(30);
                } else {
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                // Height is reset because the reused params may still hold the 48 dp height from
                // an earlier image or voice bind.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;
            }
            case "RECORD_WX_IMAGE":
            case "RECORD_SCREENSHOTS": {
                chatItemVoice.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.VISIBLE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);

                // The message itself is the image source; Glide ties the request to the context's
                // lifecycle.
                Glide.with(mContext).load(t.getMessage()).into(chatItemContentImage);

                // These sizes go to the container hidden above, not to the image view.
                layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;

            }
            // Voice rows show nothing from the message; the container is still sized even though
            // it is hidden.
            case "voice": {
                chatItemVoice.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);

                layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;
            }
            case "RECORD_FILE": {
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);

                // Shown again right after being hidden above; both calls run before the next
                // layout, so the container ends up visible around the file section.
                chatItemLayoutContent.setVisibility(View.VISIBLE);
                chatItemLayoutFile.setVisibility(View.VISIBLE);
                // requireNonNull turns a null extension into a NullPointerException, which setData
                // passes on through its throws clause. Matching is case-sensitive, so an extension
                // such as PDF falls to the unknown icon.
                switch (Objects.requireNonNull(FileUtils.Companion.getInstance().getExtensionName(t.getMessage()))) {
                    case "doc":
                    case "docx": {
                        ivFileType.setImageResource(R.mipmap.icon_im_docx);
                        // The label is a fixed name per file kind, not the file's real name.
                        tvFileName.setText("文档.doc");
                        break;
                    }
                    case "ppt":
                    case "pptx": {
                        ivFileType.setImageResource(R.mipmap.icon_im_pptx);
                        tvFileName.setText("文档.ppt");

                        break;
                    }

                    case "xls":
                    case "xlsx": {
                        ivFileType.setImageResource(R.mipmap.icon_im_xls);
                        tvFileName.setText("文档.xlsx");
                        break;
                    }
                    case "pdf": {
                        ivFileType.setImageResource(R.mipmap.icon_im_pdf);
                        tvFileName.setText("文档.pdf");
                        break;
                    }
                    case "zip": {
                        ivFileType.setImageResource(R.mipmap.icon_im_zip);
                        tvFileName.setText("文档.zip");
                        break;
                    }
                    case "txt": {
                        ivFileType.setImageResource(R.mipmap.icon_im_txt);
                        tvFileName.setText("文档.txt");
                        break;
                    }
                    // Image files are shown like screenshot messages: the container and file
                    // section made visible above are hidden again and the image is loaded.
                    case "png":
                    case "jpg":
                    case "jpeg": {
                        chatItemVoice.setVisibility(View.GONE);
                        chatItemLayoutContent.setVisibility(View.GONE);
                        chatItemContentText.setVisibility(View.GONE);
                        chatItemContentImage.setVisibility(View.VISIBLE);
                        chatItemLayoutContact.setVisibility(View.GONE);
                        chatItemLayoutFile.setVisibility(View.GONE);

                        Glide.with(mContext).load(t.getMessage()).into(chatItemContentImage);

                        layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                        layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                        chatItemLayoutContent.setLayoutParams(layoutParams);
                        break;
                    }
                    // Any other extension gets the unknown-file icon and label.
                    default: {
                        ivFileType.setImageResource(R.mipmap.icon_im_unknow);
                        tvFileName.setText("?.未知");
                        break;
                    }
                }

                break;
            }
            // Contact and link rows hide every section they touch and leave the container params
            // as the previous bind set them.
            case "contact": {
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                break;
            }
            case "LINK": {
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutLink.setVisibility(View.GONE);
                break;
            }
        }
    }

    //设置监听
    public void setItemLongClick() {
        // Returning true consumes the long press, so the plain click listener does not also fire.
        chatItemContentImage.setOnLongClickListener(view -> {
            // The tag is cast to Integer, so a tag of any other type throws ClassCastException
            // when the row is pressed.
            onItemClickListener.onLongClickImage(view, (Integer) this.itemView.getTag());
            return true;
        });
        chatItemContentText.setOnLongClickListener(view -> {
            onItemClickListener.onLongClickText(view, (Integer) this.itemView.getTag());
            return true;
        });
    }

    public void setItemClick() {
        chatItemContentImage.setOnClickListener(view -> onItemClickListener.onImageClick(chatItemContentImage, (Integer) this.itemView.getTag()));
        chatItemContentText.setOnClickListener(view -> onItemClickListener.onClickText(chatItemContentText, (Integer) this.itemView.getTag()));
    }

    /**
     * This runs on whichever thread calls fromHtml and opens the URL stream there. Any exception,
     * such as a malformed URL, an I/O failure or content that is no picture, yields null for that
     * image.
     */
    Html.ImageGetter imgGetter = source -> {
        Drawable drawable;
        try {
            URL url = new URL(source);
            // requireNonNull makes a null decode result throw, so it lands in the catch and the
            // bounds call below never sees null.
            drawable = Objects.requireNonNull(Drawable.createFromStream(url.openStream(), "img"));
        } catch (Exception e) {
            return null;
        }
        // A new drawable has empty bounds and would draw nothing, so it is sized to its intrinsic
        // width and height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    };
}
