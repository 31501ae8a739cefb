/*
 * Opens a fixed URL, given at construction, through StringUtils.openUrl on every click.
 */
package chat.widget;

import android.view.View;

import app.chat.util.StringUtils;

public final class UrlClickListener3 implements View.OnClickListener {
    public final String url;

    public UrlClickListener3(final String url) {
        this.url = url;
    }

    @Override
    public void onClick(final View view) {
        StringUtils.openUrl(url);
    }
}
