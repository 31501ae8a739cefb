/*
 * Clickable span that opens its stored URL through StringUtils.openLink when tapped, and draws its
 * text underlined in the accent theme colour taken from the given fragment's context.
 */
package chat.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

public final class LinkSpan extends ClickableSpan {
    public final String url;
    public final ChatFragment2 fragment;

    public LinkSpan(ChatFragment2 chatFragment2, String str) {
        this.fragment = chatFragment2;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        StringUtils.openLink(this.url);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // The superclass applies the default link styling first; the colour and underline set
        // below override it.
        super.updateDrawState(textPaint);
        Fragment fragment = this.fragment;
        int i;
        // A fragment not attached to a context has none to read theme colours from, so the colour
        // falls back to black.
        if (fragment.getContext() != null) {
            i = ThemeColors.getAccentColor(fragment.getContext());
        } else {
            i = Color.BLACK;
        }
        textPaint.setColor(i);
        textPaint.setUnderlineText(true);
    }
}
