/*
 * Runnable that shows a short toast explaining a failed chat transfer. The error code is matched
 * against two SalesIQ transfer codes, and any other value gets the general failure message. The
 * text is resolved and shown through the listener's fragment.
 */
package chat.ui;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.SalesIQConstants;

public final class TransferErrorToast implements Runnable {
    public final ChatFragment2.FragmentClickListener listener;
    public final int errorCode;

    public TransferErrorToast(ChatFragment2.FragmentClickListener fragmentClickListener, int i) {
        this.listener = fragmentClickListener;
        this.errorCode = i;
    }

    @Override
    public final void run() {
        ChatFragment2.FragmentClickListener clickListener = this.listener;
        int errorCode = this.errorCode;
        // Serves only as a null check: a null listener throws NullPointerException here, before
        // any message is chosen.
        clickListener.getClass();
        int string;
        // An errorCode equal to NO_ONLINE_USER_IN_DEPARTMENT.code selects the no-online-user
        // message, and a code matching neither constant reaches the final else branch.
        if (errorCode == SalesIQConstants.Error.Codes.NO_ONLINE_USER_IN_DEPARTMENT.code) {
            string = R.string.mobilisten_error_chat_transfer_no_online_user_failure;
        } else if (errorCode == SalesIQConstants.Error.Codes.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code) {
            string = R.string.mobilisten_error_chat_transfer_already_in_progress_failure;
        } else {
            string = R.string.mobilisten_general_failure_error;
        }
        Fragment fragment = clickListener.fragment;
        // Fragment.getString needs an attached context and throws if the fragment is detached, so
        // this must run while the fragment is still attached.
        String message = fragment.getString(string);
        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
