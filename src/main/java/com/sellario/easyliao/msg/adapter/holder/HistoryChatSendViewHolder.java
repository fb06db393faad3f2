/*
 * Binds one sent chat-history entry (IMChatHistory) into a RecyclerView row inflated from
 * item_chat_send. The constructor looks up the child views and installs click and long-click
 * listeners that report the position stored as itemView's tag to ChatHistoryAdapter.OnclickListen.
 * setData picks what to show from the entry's type string: text, rich or system messages, robot
 * Q&A cards parsed from JSON, voice, Glide images, contacts, links, or file cards with an
 * extension icon. It then shows the sending or failed indicator from the sender type. Because
 * holders are recycled, each branch sets visibility on the views it touches and resizes one shared
 * LayoutParams object in place.
 */
package com.sellario.easyliao.msg.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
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
import com.google.gson.Gson;
import com.sellario.easyliao.R;
import com.sellario.easyliao.model.QaBean;
import com.sellario.easyliao.msg.adapter.ChatHistoryAdapter;
import com.sellario.easyliao.msg.adapter.ChatRobotAdapter;
import com.sellario.easyliao.msg.model.IMChatHistory;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.DensityUtil;
import com.sellario.easyliao.utils.FileUtils;
import com.sellario.easyliao.utils.HtmlFromUtils;
import com.sellario.easyliao.utils.Keyboard;
import com.sellario.easyliao.view.im.BubbleImageView;
import com.sellario.easyliao.view.im.BubbleLinearLayout;
import com.sellario.easyliao.view.im.GifTextView;

import java.net.URL;
import java.util.Objects;

public class HistoryChatSendViewHolder extends IMBaseViewHolder<IMChatHistory> {
    private static final String TAG = HistoryChatSendViewHolder.class.getSimpleName();
    TextView chatItemDate;
    ImageView chatItemHeader;
    GifTextView chatItemContentText;
    ImageView chatItemFail;
    ProgressBar chatItemProgress;
    BubbleImageView chatItemContentImage;
    ImageView chatItemVoice;
    TextView chatItemVoiceTime;
    LinearLayout chatItemLayoutContent;
    LinearLayout chatItemLayoutRobot;
    RecyclerView qaList;
    TextView qaTitle;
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
    private Context mContext;
    private ChatHistoryAdapter.OnclickListen onItemClickListener;
    /**
     * Only forwarded to GifTextView.setSpanText, for text rows whose plain text contains ']'.
     */
    private Handler handler;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Both are replaced on each Q&A bind and hold the data of the last such row this holder
     * showed.
     */
    QaBean qaBean;
    ChatRobotAdapter robotAdapter;

    /**
     * Fetches each <img> source synchronously while Html.fromHtml runs. A bad URL, a read
     * failure or content that is no picture returns null, so that image is left out of the text.
     */
    Html.ImageGetter imgGetter = source -> {
        Drawable drawable;
        URL url;
        try {
            url = new URL(source);
            drawable = Objects.requireNonNull(Drawable.createFromStream(url.openStream(), "img"));
        } catch (Exception e) {
            return null;
        }
        // Without bounds a Drawable has an empty rectangle and draws nothing; the intrinsic size
        // keeps the picture at its natural pixel size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    };

    public HistoryChatSendViewHolder(Context mContext, ViewGroup parent, ChatHistoryAdapter.OnclickListen onItemClickListener, Handler handler) {
        // Inflating with attachToRoot false gives the row the parent's layout params while leaving
        // the attaching to RecyclerView.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_send, parent, false));
        // Views must be looked up before the two listener setters, which dereference them. The
        // listeners read onItemClickListener only when fired, so assigning that field a few
        // statements later is enough.
        findViewByIds(this.itemView);
        setItemLongClick();
        setItemClick();
        this.mContext = mContext;
        this.onItemClickListener = onItemClickListener;
        this.handler = handler;
        // One params instance is kept for the holder's lifetime. The text, voice, image and file
        // branches overwrite its width and height on every bind, but the other branches leave the
        // last values in place.
        layoutParams = (RelativeLayout.LayoutParams) chatItemLayoutContent.getLayoutParams();
    }

    private void findViewByIds(View view) {
        chatItemDate = view.findViewById(R.id.chat_item_date);
        chatItemHeader = view.findViewById(R.id.chat_item_header);
        chatItemContentText = view.findViewById(R.id.chat_item_content_text);
        chatItemFail = view.findViewById(R.id.chat_item_fail);
        chatItemProgress = view.findViewById(R.id.chat_item_progress);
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
        chatItemLayoutRobot = view.findViewById(R.id.chat_item_qa_content);
        qaTitle = view.findViewById(R.id.qa_title);
        qaList = view.findViewById(R.id.im_qa_list);
    }

    @Override
    public void setData(IMChatHistory data) {
        // A null type cannot go through the string switch below, so binding stops here; a recycled
        // row then keeps the date, header and views of the item it showed before.
        if (data.getType() == null) {
            return;
        }
        chatItemDate.setText(data.getCreatetime() != null ? data.getCreatetime() : "");


        // Only the exact string "0" picks the person avatar; any other value, including "", picks
        // the robot one. getRobot() must not return null here.
        if (data.getRobot().equals("0")) {
            chatItemHeader.setImageResource(R.mipmap.icon_im_people_head);
        } else {
            chatItemHeader.setImageResource(R.mipmap.icon_im_robot_head);
        }

        // Replaced on every bind. The position is read from itemView's tag at click time, so the
        // adapter must have stored an Integer tag there; any other tag type makes the cast throw
        // ClassCastException.
        chatItemHeader.setOnClickListener(view -> HistoryChatSendViewHolder.this.onItemClickListener.onHeaderClick((Integer) itemView.getTag()));

        // A type not listed here runs no case, so that row keeps the visibility and size left by
        // its previous item.
        switch (data.getType()) {

            case "RECORD_RECORD":
            case "RECORD_RICH_TEXT":
            case "RECORD_SYSTEM":
                // No image is fetched here on the main thread: the message itself goes to
                // HtmlFromUtils, which fetches its images in the background.
                Spanned message = Html.fromHtml(data.getMessage(), null, null);
                // The test runs on the tag-stripped text, so a ']' inside HTML markup does not
                // count. Matching messages are rewritten by Keyboard.dealContent and drawn by
                // GifTextView with the handler; the others are rendered from the raw HTML.
                if (message.toString().contains("]")) {
                    String text = Keyboard.dealContent(message.toString());
                    chatItemContentText.setSpanText(handler, text, false);

                } else {
                    // mContext must be an Activity here, or the cast throws ClassCastException.
                    HtmlFromUtils.setTextFromHtml((Activity) mContext, chatItemContentText, data.getMessage());

                }
                // Plain text containing all three words list, title and reply is treated as a JSON
                // Q&A card: parsed into a QaBean, listed in qaList, with the text bubble and its
                // container hidden. Text holding these words that is not valid JSON makes Gson
                // throw out of setData.
                if (message.toString().contains("list") && message.toString().contains("title") && message.toString().contains("reply")) {
                    String robot = message
                            .toString()
                            .replaceAll("\"", "\"");
                    qaBean = new QaBean();
                    qaBean = new Gson().fromJson(robot, QaBean.class);
                    qaTitle.setText(qaBean.getTitle());
                    // A new adapter and layout manager are built on each bind of a Q&A row, so no
                    // list state carries over from the item this holder showed before.
                    robotAdapter = new ChatRobotAdapter(mContext, qaBean.getList());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    qaList.setLayoutManager(layoutManager);
                    qaList.setAdapter(robotAdapter);
                    robotAdapter.notifyDataSetChanged();
                    chatItemLayoutRobot.setVisibility(View.VISIBLE);
                    chatItemVoice.setVisibility(View.GONE);
                    chatItemContentImage.setVisibility(View.GONE);
                    chatItemLayoutFile.setVisibility(View.GONE);
                    chatItemLayoutContact.setVisibility(View.GONE);
                    chatItemLayoutLink.setVisibility(View.GONE);
                    chatItemContentText.setVisibility(View.GONE);
                    chatItemLayoutContent.setVisibility(View.GONE);
                } else {
                    chatItemLayoutRobot.setVisibility(View.GONE);
                    chatItemVoice.setVisibility(View.GONE);
                    chatItemVoiceTime.setVisibility(View.GONE);
                    chatItemContentImage.setVisibility(View.GONE);
                    chatItemLayoutFile.setVisibility(View.GONE);
                    chatItemLayoutContact.setVisibility(View.GONE);
                    chatItemLayoutLink.setVisibility(View.GONE);
                    chatItemContentText.setVisibility(View.VISIBLE);
                    chatItemLayoutContent.setVisibility(View.VISIBLE);
                }

                // The bubble width follows the trimmed text already set on the view, measured as
                // one line. Example: supposing dip2px(200) gives 400 px and dip2px(30) gives 60
                // px, text measuring 150 px yields width 210, while text measuring 450 px fills
                // the parent and wraps.
                TextPaint paint = chatItemContentText.getPaint();
                paint.setColor(ContextCompat.getColor(mContext, R.color.chat_send_text));
                String text = chatItemContentText.getText().toString().trim();
                int textWidth = (int) paint.measureText(text);
                if (textWidth < DensityUtil.INSTANCE.dip2px(200)) {
                    layoutParams.width = textWidth + DensityUtil.INSTANCE.dip2px(30);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;


            case "voice":
                chatItemVoice.setVisibility(View.VISIBLE);
                chatItemLayoutRobot.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.VISIBLE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.VISIBLE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutLink.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);

                // The voice length is read from getFrom_id() with Long.decode, which accepts
                // decimal, 0x hex and leading-zero octal; a null or non-numeric value throws out
                // of setData.
                long time = Long.decode(data.getFrom_id());
                chatItemVoiceTime.setText(DensityUtil.INSTANCE.formatTime(time));

                // Voice bubbles get a fixed 120 by 48 dp box whatever the duration.
                layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;
            case "RECORD_WX_IMAGE":
            case "RECORD_SCREENSHOTS":
            case "RECORD_FILE":
                // Image rows show only the bubble image. The shared params are still set to 120 by
                // 48 dp on the hidden container; later text, voice or file binds overwrite them.
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutLink.setVisibility(View.GONE);
                chatItemLayoutRobot.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.VISIBLE);

                // Glide takes getMessage() as the image source and loads it into the bubble image
                // asynchronously.
                Glide.with(mContext).load(data.getMessage()).into(chatItemContentImage);
                layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                chatItemLayoutContent.setLayoutParams(layoutParams);
                break;

            case "contact":
                // Only visibility changes here; the shared params keep the size the last text,
                // voice, image or file bind set.
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutRobot.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.VISIBLE);
                break;
            case "LINK":
                // As with contacts, the size left in layoutParams is not reset.
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.GONE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutRobot.setVisibility(View.GONE);
                chatItemLayoutLink.setVisibility(View.VISIBLE);
                break;
            case "RECORD_FILES":
                chatItemVoice.setVisibility(View.GONE);
                chatItemContentText.setVisibility(View.GONE);
                chatItemContentImage.setVisibility(View.GONE);
                chatItemVoiceTime.setVisibility(View.GONE);
                chatItemLayoutContent.setVisibility(View.VISIBLE);
                chatItemLayoutContact.setVisibility(View.GONE);
                chatItemLayoutLink.setVisibility(View.GONE);
                chatItemLayoutFile.setVisibility(View.VISIBLE);
                chatItemLayoutRobot.setVisibility(View.GONE);
                // the file card takes its own size, not the one a text, voice or image row left
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chatItemLayoutContent.setLayoutParams(layoutParams);
                // Name, size and extension all come from FileUtils applied to getMessage(). The
                // name is set outside the try, so it still shows if a later step throws.
                tvFileName.setText(FileUtils.Companion.getInstance().getFileName(data.getMessage()));
                try {
                    tvFileSize.setText(FileUtils.Companion.getInstance().getFileSize(data.getMessage()));

                    // A null extension makes requireNonNull throw NullPointerException, which the
                    // catch below absorbs, leaving ivFileType with the icon of the previously
                    // bound item. The switch compares exactly, so an extension returned as "PDF"
                    // falls to the default icon.
                    switch (Objects.requireNonNull(FileUtils.Companion.getInstance().getExtensionName(data.getMessage()))) {
                        case "ppt":
                        case "pptx":
                            ivFileType.setImageResource(R.mipmap.icon_im_pptx);
                            break;
                        // Picture extensions turn the file row into an image row: the file card is
                        // hidden again and the picture loads into the bubble image, with the same
                        // 120 by 48 dp params as the image types.
                        case "png":
                        case "jpg":
                        case "jpeg":
                            chatItemVoice.setVisibility(View.GONE);
                            chatItemLayoutContent.setVisibility(View.GONE);
                            chatItemContentText.setVisibility(View.GONE);
                            chatItemContentImage.setVisibility(View.VISIBLE);
                            chatItemLayoutContact.setVisibility(View.GONE);
                            chatItemLayoutFile.setVisibility(View.GONE);
                            chatItemLayoutRobot.setVisibility(View.GONE);
                            Glide.with(mContext).load(data.getMessage()).into(chatItemContentImage);
                            layoutParams.width = DensityUtil.INSTANCE.dip2px(120);
                            layoutParams.height = DensityUtil.INSTANCE.dip2px(48);
                            chatItemLayoutContent.setLayoutParams(layoutParams);
                            break;
                        case "xls":
                        case "xlsx":
                            ivFileType.setImageResource(R.mipmap.icon_im_xls);
                            break;
                        case "doc":
                        case "docx":
                            ivFileType.setImageResource(R.mipmap.icon_im_docx);
                            break;
                        case "pdf":
                            ivFileType.setImageResource(R.mipmap.icon_im_pdf);
                            break;
                        default:
                            ivFileType.setImageResource(R.mipmap.icon_im_unknow);

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
        // Sender type 3: sending, 4: failed, 5: sent
        switch (Integer.decode(data.getSender_type())) {
            // The sender type is parsed with Integer.decode, so a null or non-numeric value
            // throws; a value matching none of these three constants leaves both indicators as the
            // previous item set them.
            case Constant.CHAT_ITEM_SENDING:
                chatItemProgress.setVisibility(View.VISIBLE);
                chatItemFail.setVisibility(View.GONE);
                break;
            case Constant.CHAT_ITEM_SEND_ERROR:
                chatItemProgress.setVisibility(View.GONE);
                chatItemFail.setVisibility(View.VISIBLE);
                break;
            case Constant.CHAT_ITEM_SEND_SUCCESS:
                chatItemProgress.setVisibility(View.GONE);
                chatItemFail.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Returning true consumes the long press, so the view's click listener does not also fire when
     * the finger lifts.
     */
    public void setItemLongClick() {
        chatItemContentImage.setOnLongClickListener(v -> {
            onItemClickListener.onLongClickImage(v, (Integer) itemView.getTag());
            return true;
        });
        chatItemContentText.setOnLongClickListener(v -> {
            onItemClickListener.onLongClickText(v, (Integer) itemView.getTag());
            return true;
        });
    }

    /**
     * Installed once in the constructor; the position is read from the tag at click time, so a
     * recycled holder reports the item it currently shows.
     */
    public void setItemClick() {
        chatItemContentImage.setOnClickListener(v -> onItemClickListener.onImageClick(chatItemContentImage, (Integer) itemView.getTag()));
        chatItemContentText.setOnClickListener(v -> onItemClickListener.onClickText(chatItemContentText, (Integer) itemView.getTag()));

    }

}
