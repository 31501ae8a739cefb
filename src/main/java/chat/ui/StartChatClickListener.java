/*
 * Dialog button handler that requires network. With network, it queues a reload or resync of the
 * owner's current conversation on the adapter's task executor, rebuilds the options menu and
 * closes the dialog. Without network, it shows a no-internet toast and leaves the dialog open.
 */
package chat.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.chat.network.ConversationLoadTask;
import app.chat.network.ConversationSyncTask;
import chat.sync.UiUtils;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.comm.LiveChatAdapter;

public final class StartChatClickListener implements DialogInterface.OnClickListener {
    public final ChatFragment2 owner;

    public StartChatClickListener(ChatFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(UiUtils.isNetworkAvailable()) {
            if (owner.currentChat != null) {
                if (app.chat.util.SdkState.screenshotMode) {
                    // In screenshot mode, a pending sync is flagged on the application manager
                    // before the task is queued.
                    LiveChatRuntime.applicationManager.setPendingSync(true);
                }
                LiveChatAdapter.eventHandler.taskExecutor.submit(() -> {
                    // Status 2 loads the conversation with ConversationLoadTask. Any other status
                    // syncs it with ConversationSyncTask, passing false.
                    if (owner.currentChat.status == 2) {
                        ConversationLoadTask task = new ConversationLoadTask();
                        task.conversationId = owner.currentChat.conversationId;
                        task.start();
                    } else {
                        new ConversationSyncTask(owner.currentChat.conversationId, false).start();
                    }
                });
            }
            if (owner.getActivity() != null) {
                owner.getActivity().invalidateOptionsMenu();
            }
            dialog.dismiss();
        } else {
            Toast.makeText(LiveChatRuntime.applicationManager.context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show();
        }
    }
}
