package app.chat.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks the light formatting of chat texts: links in the link colour, "> " lines as quotes and
 * "* " or "- " lines as bullets, and a line of three or more "*" or "-" as a horizontal rule.
 */
public final class LinkSpanUtils {

    static final Pattern RULE = Pattern.compile("(?m)^(\\*{3,}|-{3,})$");

    /** Colours links (underlined when underline), quotes and bullets; quote colour 0 leaves quotes. */
    public static SpannableStringBuilder applySpans(SpannableStringBuilder text, int linkColor, int quoteColor, int bulletColor, boolean underline) {
        Matcher links = Patterns.WEB_URL.matcher(text);
        while (links.find()) {
            text.setSpan(new ForegroundColorSpan(linkColor), links.start(), links.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (underline) text.setSpan(new UnderlineSpan(), links.start(), links.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int start = 0;
        while (start <= text.length()) {
            int end = text.toString().indexOf('\n', start);
            if (end < 0) end = text.length();
            String line = text.subSequence(start, end).toString();
            if (quoteColor != 0 && line.startsWith("> ")) {
                text.delete(start, start + 2);
                end -= 2;
                text.setSpan(new QuoteSpan(quoteColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (line.startsWith("* ") || line.startsWith("- ")) {
                text.delete(start, start + 2);
                end -= 2;
                text.setSpan(new BulletSpan(16, bulletColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }
        return text;
    }

    /** Replaces each rule line with the marker (a line of underscores). */
    public static SpannableStringBuilder applyHorizontalRule(SpannableStringBuilder text, String marker) {
        Matcher rule = RULE.matcher(text.toString());
        int shift = 0;
        while (rule.find()) {
            text.replace(rule.start() + shift, rule.end() + shift, marker);
            shift += marker.length() - (rule.end() - rule.start());
        }
        return text;
    }
}
