/*
 * Text watcher that calls ChatSyncUtil.startSync on every text change while LiveChatAdapter's
 * connection status is anything other than CONNECTED; the before and after callbacks do nothing.
 */
package chat.ui;

import android.text.Editable;
import android.text.TextWatcher;

import chat.sync.ChatSyncUtil;

import com.zoho.livechat.android.comm.LiveChatAdapter;

public final class ConnectionCheckWatcher implements TextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Runs once per edit, so each keystroke typed while not connected triggers another
        // startSync call.
        if (LiveChatAdapter.connectionStatus != LiveChatAdapter.Status.CONNECTED) {
            ChatSyncUtil.startSync();
        }
    }
}
