package chat.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

/** Clickable span that opens its link and draws it underlined in the accent color. */
public final class LinkSpan2 extends ClickableSpan {

    public final ChatFragment2 fragment;
    public final String text;

    public LinkSpan2(ChatFragment2 fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override public void onClick(View widget) {
        StringUtils.openLink(text);
    }

    /**
     * When the fragment has no context, such as after it is detached, the link is drawn in black
     * instead of the accent color.
     */
    @Override
    public void updateDrawState(TextPaint ds) { // override updateDrawState
        super.updateDrawState(ds);
        ds.setColor(fragment.getContext() != null ? ThemeColors.getAccentColor(fragment.getContext()) : Color.BLACK);
        ds.setUnderlineText(true); // set to true if you need the link should be underlined, false if not
    }
}
