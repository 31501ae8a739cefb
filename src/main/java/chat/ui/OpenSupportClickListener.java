/*
 * Click handler that opens a fixed web address through StringUtils.openUrl, ignoring the clicked
 * view.
 */
package chat.ui;

import android.view.View;

import app.chat.util.StringUtils;

public final class OpenSupportClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        StringUtils.openUrl("https://chat-sdk.example/");
    }
}
