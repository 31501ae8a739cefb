/*
 * Handles the answer to a send-logs dialog. On the positive button it joins the collected log
 * lines, writes them to a new text file named after the current time, and, if the file ends up
 * non-empty, saves the file as an outgoing attachment message and queues it for upload through the
 * download manager. The fragment is then told the logs were sent. The negative button only closes
 * the dialog, and any other button returns without closing it.
 */
package chat.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;

import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.utils.ImageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import chat.sync.ChatSyncUtil;
import transfer.DownloadManager;

public final class SendLogsDialogListener implements DialogInterface.OnClickListener {
    public final ChatFragment2 fragment;
    public final ArrayList logs;

    public SendLogsDialogListener(ChatFragment2 chatFragment2, ArrayList arrayList) {
        this.fragment = chatFragment2;
        this.logs = arrayList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        if (i != -1) {
            if (i != -2) {
                return;
            }
        } else {
            ChatFragment2 chatFragment2 = this.fragment;
            ChatSession chatSession = chatFragment2.currentChat;
            String conversationId = chatSession.conversationId;
            String chatId = chatSession.chatId;
            ArrayList lines = this.logs;
            try {
                long time = ChatSyncUtil.getTimeSinceSync();
                StringBuilder sb = new StringBuilder();
                // Lines are appended with no separator, so any line breaks must already be in the
                // strings.
                for (String line : (ArrayList<String>) lines) {
                    sb.append(line);
                }
                // With no log text, no file or message is made, but onLogsSent still runs below.
                if (sb.length() > 0) {
                    File file = ImageUtils.getFile(ImageUtils.getFileName(time, "app_logs.txt"));
                    try {
                        file.createNewFile();
                        // The file is opened in append mode after createNewFile, which leaves an
                        // existing file in place, so text is added to any file already at that
                        // name.
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                        bufferedWriter.append(sb);
                        bufferedWriter.newLine();
                        bufferedWriter.close();
                    } catch (Exception e) {
                        ThreadPoolExecutor threadPoolExecutor = StringUtils.executor;
                        boolean debugLogging = SdkState.debugLogging;
                    }
                    // Checking the length on disk means a write that failed in the catch above
                    // produces no message.
                    if (file.length() > 0) {
                        ContentResolver contentResolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
                        ChatMessage chatMessage = new ChatMessage(conversationId, chatId, StringUtils.getSenderId(), StringUtils.getSenderName(true), String.valueOf(time), time, time, 4, null, ZohoLDContract.MSGSTATUS.SENDING.getValue(), false, null, new ChatInfo("text/plain", null, file.length(), "app_logs.txt", file.getAbsolutePath(), time), null);
                        CursorUtility.saveMessage(contentResolver, chatMessage);
                        // The session is fetched again by conversation id, and that lookup, not
                        // the fragment's copy, is what gets passed to enqueue.
                        chatSession = StringUtils.getChatByConversationId(conversationId);
                        DownloadManager.getInstance().enqueue(chatSession, file.getAbsolutePath(), chatMessage, true);
                    }
                }
            } catch (Exception e2) {
                ThreadPoolExecutor threadPoolExecutor2 = StringUtils.executor;
                boolean debugLogging2 = SdkState.debugLogging;
            }
            chatFragment2.onLogsSent();
        }
        dialogInterface.dismiss();
    }
}
