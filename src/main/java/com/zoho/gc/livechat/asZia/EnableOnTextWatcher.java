/*
 * Enables the send button only while the watched text is non-empty, checked on every change; the
 * before and after callbacks do nothing.
 */
package com.zoho.gc.livechat.asZia;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

public final class EnableOnTextWatcher implements TextWatcher {

    public final ImageView sendButton;

    public EnableOnTextWatcher(ImageView sendButton) {
        this.sendButton = sendButton;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a null button each change is ignored.
        if (sendButton != null)
            sendButton.setEnabled((s != null && s.length() > 0));
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
