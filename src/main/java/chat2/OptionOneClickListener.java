package chat2;

import android.view.View;

/**
 * Selects option 1. The send-button flow only refreshes the submit state; otherwise it submits at
 * once with null.
 */
public final class OptionOneClickListener implements View.OnClickListener {

    public final AuthConfig controller;
    public final boolean isSendButton;

    @Override
    public final void onClick(View v) {
        AuthConfig controller = this.controller;
        // Selection comes first so both branches see option 1 chosen.
        controller.selectOption(1);
        if (this.isSendButton) {
            controller.updateSubmitState();
        } else {
            AuthConfig.submit(controller, null);
        }
    }

    public OptionOneClickListener(AuthConfig controller, boolean isSendButton) {
        super();
        this.controller = controller;
        this.isSendButton = isSendButton;
    }
}
