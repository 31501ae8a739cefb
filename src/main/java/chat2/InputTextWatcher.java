/*
 * Re-evaluates the FeedbackDialog's submit state after every edit to the watched text. The before-
 * and on-change callbacks do nothing, so the check runs once per edit, after the Editable has been
 * updated.
 */
package chat2;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputTextWatcher implements TextWatcher {

    public final FeedbackDialog controller;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        FeedbackDialog controller = this.controller;
        controller.updateSubmitState();
    }

    public InputTextWatcher(FeedbackDialog controller) {
        super();
        this.controller = controller;
    }
}
