/*
 * Click handler that selects feedback option 2 on the FeedbackDialog. If isSendButton is true, it
 * only refreshes the submit state and leaves submission to a separate action; otherwise it calls
 * FeedbackDialog.submit right away with a null second argument.
 */
package chat2;

import android.view.View;

public final class OptionTwoClickListener implements View.OnClickListener {

    public final FeedbackDialog controller;
    public final boolean isSendButton;

    @Override
    public final void onClick(View view) {
        FeedbackDialog controller = this.controller;
        controller.selectOption(2);
        if (this.isSendButton) {
            controller.updateSubmitState();
        } else {
            FeedbackDialog.submit(controller, null);
        }
    }

    public OptionTwoClickListener(FeedbackDialog controller, boolean isSendButton) {
        super();
        this.controller = controller;
        this.isSendButton = isSendButton;
    }
}
