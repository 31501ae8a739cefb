/*
 * Opens the link of a "url" action row through StringUtils.openUrl when it is tapped.
 */
package chat.widget;

import android.view.View;

import app.chat.util.StringUtils;

public final class UrlClickListener2 implements View.OnClickListener {
    public final String url;

	public UrlClickListener2(String str) {
        this.url = str;
    }

	@Override
    public final void onClick(View view) {
        StringUtils.openUrl(this.url);
    }
}
