/*
 * Clickable text span that opens its URL through StringUtils.openUrl and always draws as black
 * underlined text, regardless of the theme.
 */
package chat.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.chat.util.StringUtils;

public final class UrlSpan extends ClickableSpan {
    public final String url;

    public UrlSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        StringUtils.openUrl(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.BLACK);
        ds.setUnderlineText(true);
    }
}
