/*
 * Click handler that opens its fixed URL through StringUtils.openUrl, using the clicked view's
 * context.
 */
package chat.widget;

import android.view.View;

import app.chat.util.StringUtils;

public final class UrlClickListener implements View.OnClickListener {

    public final String url;

    public UrlClickListener(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        StringUtils.openUrl(view.getContext(), url);
    }
}
