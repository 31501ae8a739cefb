/*
 * Opens its fixed URL through StringUtils.openUrl whenever the view it is attached to is clicked.
 */
package chat.widget;

import android.view.View;

import app.chat.util.StringUtils;

public final class UrlClickListener4 implements View.OnClickListener {
    public final String url;

    @Override
    public final void onClick(View view) {
        StringUtils.openUrl(this.url);
    }

    public UrlClickListener4(String str) {
        this.url = str;
    }
}
