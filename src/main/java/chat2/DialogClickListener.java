/*
 * Click handler for a FeedbackDialog that first hides the options layout. Then, depending on
 * focusInput, which is fixed at construction, it either reveals the comment layout, focuses the
 * comment input and shows the keyboard, or dismisses the dialog.
 */
package chat2;

import android.app.Dialog;
import android.view.View;

import app.chat.util.StringUtils;

public final class DialogClickListener implements View.OnClickListener {

    public final FeedbackDialog controller;
    public final boolean focusInput;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        FeedbackDialog controller = this.controller;
        controller.optionsLayout.setVisibility(View.GONE);
        if (this.focusInput) {
            controller.commentLayout.setVisibility(View.VISIBLE);
            controller.commentInput.requestFocus();
            StringUtils.showKeyboard(controller.commentInput.getContext());
        } else {
            this.dialog.dismiss();
        }
    }

    public DialogClickListener(FeedbackDialog controller, boolean focusInput, Dialog dialog) {
        super();
        this.controller = controller;
        this.focusInput = focusInput;
        this.dialog = dialog;
    }
}
