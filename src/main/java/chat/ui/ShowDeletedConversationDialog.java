/*
 * Runs on the chat fragment to report an error code, and only the invalid-conversation-id code
 * leads to anything. For that code it marks the current chat with status 4, hides the keyboard and
 * shows a themed dialog with a single OK button. Tapping OK or dismissing the dialog finishes the
 * hosting activity, so the user leaves the chat.
 */
package chat.ui;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.SalesIQConstants;

import app.chat.util.DeviceUtils;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.sync.UiUtils;
import android.view.ContextThemeWrapper;

public final class ShowDeletedConversationDialog implements Runnable {
    public final ChatFragment2 fragment;
    public final int errorCode;

    public ShowDeletedConversationDialog(ChatFragment2 chatFragment2, int code) {
        this.fragment = chatFragment2;
        this.errorCode = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int code = this.errorCode;
        ChatFragment2 chatFragment2 = this.fragment;
        // Both strings start empty and stay so for any code other than INVALID_CONVERSATION_ID,
        // which makes the check below skip the dialog.
        String buttonText = "";
        String message = buttonText;
        if (code == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
            message = chatFragment2.getString(R.string.mobilisten_conversation_deleted);
            buttonText = chatFragment2.getString(R.string.mobilisten_common_okay);
            // Setting status 4 is what makes ResendMessageListener refuse to resend in this chat.
            chatFragment2.currentChat.status = 4;
        }
        if (!message.isEmpty() && !buttonText.isEmpty()) {
            // The keyboard is hidden only while the fragment still has a view.
            if (chatFragment2.getView() != null) {
                StringUtils.hideKeyboard(chatFragment2.getView());
            }
            String messageText = message;
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() { // from class: chat.ui.ShowDeletedConversationDialog.1
                @Override // android.content.DialogInterface.OnClickListener
                public final void onClick(DialogInterface dialogInterface, int which) {
                    ShowDeletedConversationDialog.this.fragment.getActivity().finish();
                }
            };
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() { // from class: chat.ui.ShowDeletedConversationDialog.2
                @Override // android.content.DialogInterface.OnDismissListener
                public final void onDismiss(DialogInterface dialogInterface) {
                    ShowDeletedConversationDialog.this.fragment.getActivity().finish();
                }
            };
            int sharedFlag = ChatFragment2.sharedFlag;
            // The themed context is used only to resolve the text colour and to pass to
            // DialogCapsListener, while the builder itself comes from the activity.
            ContextThemeWrapper themedContext = new ContextThemeWrapper(chatFragment2.getContext(), DeviceUtils.getDialogTheme());
            AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(chatFragment2.getActivity());
            View inflate = chatFragment2.getLayoutInflater().inflate(R.layout.siq_dialog_textview, null);
            builder.setView(inflate);
            TextView textView = (TextView) inflate.findViewById(R.id.siq_dialog_textview);
            // LinkMovementMethod lets the user tap links in the message text.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTypeface(UiUtils.typeface);
            textView.setText(messageText);
            textView.setTextColor(ThemeColors.resolveColor(themedContext, R.attr.siq_dialog_text_color));
            builder.setPositiveButton(buttonText, okListener);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogCapsListener(dialog, themedContext));
            // The dismiss listener also fires when the dialog is closed by back press or an
            // outside touch, so leaving the dialog any way ends the activity.
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
    }
}
