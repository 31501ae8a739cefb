/*
 * Text watcher that enables its image view only while the watched text is non-empty.
 */
package com.zoho.gc.livechat.asap;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public final class EnableOnTextWatcher implements TextWatcher {
    public final ImageView targetView;

    public EnableOnTextWatcher(ImageView imageView) {
        this.targetView = imageView;
    }

    /**
     * Only onTextChanged does anything; this callback and beforeTextChanged are empty.
     */
    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        View view = this.targetView;
        // A null target turns every text change into a no-op.
        if (view != null) {
            // Null or zero-length text disables the view, and any length of 1 or more enables it,
            // so text that is only spaces still counts as non-empty.
            view.setEnabled(charSequence != null && charSequence.length() > 0);
        }
    }
}
