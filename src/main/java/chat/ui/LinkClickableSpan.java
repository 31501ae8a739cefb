/*
 * Clickable text span that opens its URL through StringUtils.openUrl and draws as an underlined
 * link in the chat fragment's accent colour.
 */
package chat.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

public final class LinkClickableSpan extends ClickableSpan {

    public final String url;
    public final ChatFragment2 fragment;

    public LinkClickableSpan(ChatFragment2 fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        StringUtils.openUrl(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The colour falls back to black when the fragment has no context, for example after it
        // has detached, because the accent colour cannot be resolved then.
        ds.setColor(fragment.getContext() != null ? ThemeColors.getAccentColor(fragment.getContext()) : Color.BLACK);
        ds.setUnderlineText(true);
    }
}
