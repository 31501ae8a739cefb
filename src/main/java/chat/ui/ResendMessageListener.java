/*
 * Retries sending a message's attachment from its bottom-sheet action. With no network it only
 * shows a toast. Otherwise, if the message has failed or its URL is not queued, it drops the URL
 * from the download manager's pending list, marks the message as sending with a fresh time,
 * renames the stored file to match that time, saves the message and queues it again. The chat is
 * then told to refresh through a local broadcast, and the list moves to position 0. The sheet is
 * dismissed in every case.
 */
package chat.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import transfer.DownloadManager;

public final class ResendMessageListener implements View.OnClickListener {
    public final ChatFragment2 fragment;
    public final ChatMessage message;
    public final LinearLayout layout;
    public final BottomSheetDialog sheet;

    public ResendMessageListener(ChatFragment2 chatFragment2, ChatMessage chatMessage, LinearLayout linearLayout, BottomSheetDialog bottomSheetDialog) {
        this.fragment = chatFragment2;
        this.message = chatMessage;
        this.layout = linearLayout;
        this.sheet = bottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (UiUtils.isNetworkAvailable()) {
            ChatMessage chatMessage = this.message;
            ChatInfo chatInfo = chatMessage.meta;
            // A URL that is still pending is resent only if the message is in the FAILURE state;
            // otherwise nothing happens beyond closing the sheet.
            if (chatMessage.status == ZohoLDContract.MSGSTATUS.FAILURE.getValue() || !DownloadManager.getInstance().isPending(chatInfo.url)) {
                DownloadManager manager = DownloadManager.getInstance();
                String oldPath = chatInfo.url;
                ((java.util.List) manager.pendingUrls).remove(oldPath);
                ChatFragment2 chatFragment2 = this.fragment;
                ChatSession chatSession = chatFragment2.currentChat;
                // Status 4 is the value ShowDeletedConversationDialog sets when the conversation
                // id is invalid, so no resend happens for such a chat or when there is no chat at
                // all.
                if (chatSession != null && chatSession.status != 4) {
                    String fileName = chatInfo.fileName;
                    long time = ChatSyncUtil.getTimeSinceSync();
                    chatMessage.status = ZohoLDContract.MSGSTATUS.SENDING.getValue();
                    chatMessage.createTime = time;
                    try {
                        long oldTime = chatMessage.sendTime;
                        // Rename the stored attachment after the new send time.
                        File oldFile = ImageUtils.getFile(ImageUtils.getFileName(oldTime, fileName));
                        // The new file stays in the same folder as the old one; only its name
                        // changes, built from the new time and the same file name.
                        File file = new File(oldFile.getParent(), ImageUtils.getFileName(time, fileName));
                        oldFile.renameTo(file);
                        // The URL is switched to the new path before saving, so the stored message
                        // and the queued upload both use the renamed file.
                        chatInfo.url = file.getAbsolutePath();
                        chatMessage.meta = chatInfo;
                        ContentResolver contentResolver = view.getContext().getContentResolver();
                        CursorUtility.saveMessage(contentResolver, chatMessage);
                        // The log file SendLogsDialogListener sends, app_logs.txt, passes true as
                        // the last argument, as it did there.
                        DownloadManager.getInstance().enqueue(chatFragment2.currentChat, chatInfo.url, chatMessage, "app_logs.txt".equals(fileName));
                        Intent intent = new Intent("receivelivechat");
                        intent.putExtra("message", "refreshchat");
                        intent.putExtra("chid", chatMessage.chatId);
                        LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
                        // Position 0 of the message list is shown once the retry has been queued.
                        chatFragment2.messageList.scrollToPosition(0);
                    } catch (Exception e) {
                        ThreadPoolExecutor threadPoolExecutor = StringUtils.executor;
                        boolean debugLogging = SdkState.debugLogging;
                    }
                }
            }
        } else {
            Toast.makeText(this.layout.getContext(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show();
        }
        this.sheet.dismiss();
    }
}
