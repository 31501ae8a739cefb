package app.chat.text;

import android.text.Html;
import android.text.SpannableStringBuilder;

/** Turns the HTML in chat texts (bold, links, line breaks, entities) into styled text. */
public final class HtmlParser {

    static final HtmlParser instance = new HtmlParser();

    public static HtmlParser getInstance() {
        return instance;
    }

    public SpannableStringBuilder parse(String html) {
        if (html == null) return new SpannableStringBuilder();
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        // fromHtml ends a paragraph with line breaks of its own
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') text.delete(text.length() - 1, text.length());
        return text;
    }
}
