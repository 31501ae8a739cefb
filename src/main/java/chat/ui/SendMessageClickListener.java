/*
 * Sends a stored chat message from a bottom-sheet action. After the null-chat guard, the message
 * is marked as sending, stamped with the sync clock time and saved. One of four paths then runs: a
 * direct sendMessage on the fragment, a SendMessageThread that reports back to the fragment,
 * starting the chat through initiateChat, or a MessageSendThread. Every path past the guard
 * reloads the messages, closes the sheet and scrolls the list to position 0.
 */
package chat.ui;

import android.view.View;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import app.chat.ChatMessage;
import app.chat.ChatForm;
import app.chat.ChatSession;
import app.chat.network.MessageSendThread;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import chat.SendMessageThread;
import chat.sync.ChatSyncUtil;

public final class SendMessageClickListener implements View.OnClickListener {
    public final ChatFragment2 chatFragment;
    public final ChatMessage message;
    public final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;

    public SendMessageClickListener(ChatFragment2 chatFragment, ChatMessage message, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet) {
        this.chatFragment = chatFragment;
        this.message = message;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View v) {
        // With no chat to resend in, the message keeps its stored status and the sheet closes.
        if (chatFragment.currentChat == null) {
            bottomSheet.dismiss();
            return;
        }
        // Status and time are saved before any send path starts, and every path reloads the
        // messages afterwards.
        message.status = ZohoLDContract.MSGSTATUS.SENDING.getValue();
        message.createTime = ChatSyncUtil.getTimeSinceSync();
        CursorUtility.saveMessage(v.getContext().getContentResolver(), message);
        Thread messageSendThread;
        ChatForm communityRepository = SdkState.communityRepository;
        ChatSession session = chatFragment.currentChat;
        // The session path needs status not 2, 3 or 4. It also needs type 1, or type 2 with no
        // community repository or one whose type is "conversation".
        if (session != null && session.status != 2 && session.status != 3 && session.status != 4
                && (message.type == 1 || message.type == 2 && (communityRepository == null || "conversation".equalsIgnoreCase(communityRepository.type)))) {
            ChatForm pendingRequest = SdkState.pendingRequest;
            if (pendingRequest == null) {
                // With no pending request the fragment sends directly. A type 1 message is sent as
                // it is, while type 2 sends the conversation's first message from
                // StringUtils.getFirstMessage instead of this one.
                chatFragment.sendMessage(chatFragment.currentChat, message.type != 1 ? StringUtils.getFirstMessage(chatFragment.currentChat.conversationId) : message, false, false);
                chatFragment.loadMessages();
                bottomSheet.dismiss();
                chatFragment.messageList.scrollToPosition(0);
                return;
            }
            // An active pending request sends through a SendMessageThread carrying the chat,
            // sender id, text and message id; an inactive one starts the chat instead.
            if (StringUtils.isRequestActive(pendingRequest)) {
                SendMessageThread sendThread = new SendMessageThread(chatFragment.currentChat, StringUtils.getSenderId(), message.text, message.msgId);
                // The callback is set before the shared start call below, so the thread's results
                // reach the fragment.
                sendThread.callback = chatFragment;
                messageSendThread = sendThread;
            } else {
                // initiateChat receives true only when the chat id equals "trigger_temp_chid",
                // ignoring case, and this path returns without starting a thread.
                chatFragment.initiateChat("trigger_temp_chid".equalsIgnoreCase(chatFragment.currentChat.chatId));
                chatFragment.loadMessages();
                bottomSheet.dismiss();
                chatFragment.messageList.scrollToPosition(0);
                return;
            }
        } else {
            // Any session failing the check above, such as one with status 3 or a type 2 message
            // with a community repository of another type, goes through MessageSendThread with the
            // chat id, message and conversation id.
            messageSendThread = new MessageSendThread(chatFragment.currentChat.chatId, message, null, chatFragment.currentChat.conversationId);
        }
        // Only the SendMessageThread and MessageSendThread paths reach this start; the other paths
        // have already returned.
        messageSendThread.start();
        chatFragment.loadMessages();
        bottomSheet.dismiss();
        chatFragment.messageList.scrollToPosition(0);
    }
}
