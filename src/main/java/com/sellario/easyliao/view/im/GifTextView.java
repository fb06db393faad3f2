package com.sellario.easyliao.view.im;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView for chat text that may carry emoji codes written as "[name]" (the form
 * Keyboard.dealContent leaves them in). setSpanText shows each known code as its emoji character;
 * unknown codes stay as they were typed.
 */
public class GifTextView extends AppCompatTextView {

    private static final Pattern CODE = Pattern.compile("\\[([^\\[\\]]+)]");
    private static final Map<String, String> EMOJI = new HashMap<>();

    static {
        String[][] table = {
                {"微笑", "\uD83D\uDE42"}, {"大笑", "\uD83D\uDE04"}, {"呲牙", "\uD83D\uDE01"},
                {"偷笑", "\uD83E\uDD2D"}, {"害羞", "\uD83D\uDE0A"}, {"可爱", "\uD83D\uDE0B"},
                {"色", "\uD83D\uDE0D"}, {"得意", "\uD83D\uDE0E"}, {"调皮", "\uD83D\uDE1C"},
                {"流泪", "\uD83D\uDE22"}, {"大哭", "\uD83D\uDE2D"}, {"难过", "\uD83D\uDE1E"},
                {"发怒", "\uD83D\uDE20"}, {"惊讶", "\uD83D\uDE2E"}, {"疑问", "\u2753"},
                {"睡", "\uD83D\uDE34"}, {"尴尬", "\uD83D\uDE05"}, {"再见", "\uD83D\uDC4B"},
                {"鼓掌", "\uD83D\uDC4F"}, {"强", "\uD83D\uDC4D"}, {"弱", "\uD83D\uDC4E"},
                {"握手", "\uD83E\uDD1D"}, {"胜利", "\u270C\uFE0F"}, {"OK", "\uD83D\uDC4C"},
                {"抱拳", "\uD83D\uDE4F"}, {"玫瑰", "\uD83C\uDF39"}, {"爱心", "\u2764\uFE0F"},
                {"心碎", "\uD83D\uDC94"}, {"咖啡", "\u2615"}, {"太阳", "\u2600\uFE0F"},
        };
        for (String[] row : table) {
            EMOJI.put(row[0], row[1]);
        }
    }

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text with its emoji codes replaced. The handler and the gif flag are for animated
     * emoji; these emoji are characters, so nothing is posted to the handler.
     */
    public void setSpanText(Handler handler, String text, boolean isGif) {
        setText(replaceCodes(text));
    }

    static String replaceCodes(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = CODE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String emoji = EMOJI.get(matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(emoji != null ? emoji : matcher.group()));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
