/*
 * Opens the stored provider URL through StringUtils.openUrl when the provider row of a video card
 * is tapped.
 */
package chat.widget;

import android.view.View;

import app.chat.util.StringUtils;

public final class ProviderUrlClickListener
implements View.OnClickListener {
    public final String providerUrl;

    public ProviderUrlClickListener(String string) {
        this.providerUrl = string;
    }

    @Override
    public final void onClick(View view) {
        StringUtils.openUrl(this.providerUrl);
    }
}
