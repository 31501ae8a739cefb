/*
 * On each tap, copies the text fixed at construction to the clipboard using the tapped view's
 * context.
 */
package chat.widget;

import android.view.View;

import app.chat.util.StringUtils;

public final class CopyTextClickListener implements View.OnClickListener {
    public final String text;

    public CopyTextClickListener(String text) {
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        StringUtils.copyToClipboard(view.getContext(), this.text);
    }
}
