/*
 * Deletes one chat message from the local message store when its bottom-sheet action is tapped,
 * then tells the open chat to redraw and closes the sheet. The row is matched by the message's
 * msgId, and the redraw is requested through a local broadcast that carries the fragment's current
 * chat id.
 */
package chat.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import app.chat.ChatMessage;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class DeleteMessageListener implements View.OnClickListener {
    public final ChatFragment2 fragment;
    public final ChatMessage message;
    public final BottomSheetDialog sheet;

    public DeleteMessageListener(ChatFragment2 chatFragment2, ChatMessage chatMessage, BottomSheetDialog bottomSheetDialog) {
        this.fragment = chatFragment2;
        this.message = chatMessage;
        this.sheet = bottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ContentResolver contentResolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
        Uri uri = ZohoLDContract.Messages.CONTENT_URI;
        // The msgId fills the single placeholder in "MSGID =? ", so only rows with that exact id
        // are removed.
        String[] selectionArgs = {this.message.msgId};
        CursorUtility.delete(contentResolver, uri, "MSGID =? ", selectionArgs);
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        // This uses the fragment's current chat id, not the message's own chatId as
        // ResendMessageListener does.
        intent.putExtra("chid", this.fragment.currentChat.chatId);
        LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
        this.sheet.dismiss();
    }
}
