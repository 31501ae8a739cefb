/*
 * Ends the chat session with the stored id, through ChatFragment2.endSession with the fragment's
 * current chat, whenever the attached dialog is cancelled.
 */
package chat.ui;

import android.content.DialogInterface;

public final class CancelListener2 implements DialogInterface.OnCancelListener {

    public final String sessionId;
    public final ChatFragment2 controller;

    public CancelListener2(ChatFragment2 chatFragment, String id) {
        this.controller = chatFragment;
        this.sessionId = id;
    }

    @Override
    public void onCancel(DialogInterface di) {
        ChatFragment2.endSession(controller.currentChat, sessionId);
    }
}
