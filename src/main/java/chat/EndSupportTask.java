/*
 * Ends a support chat off the calling thread: looks up the session for the payload's "chid",
 * stamps it with the current sync time and saves it when found, then always sends the ended event
 * for that chat id.
 */
package chat;

import android.content.ContentResolver;

import app.chat.util.ChatStorage;
import app.chat.util.StringUtils;

import static com.zoho.livechat.android.LiveChatRuntime.applicationManager;
import com.zoho.livechat.android.provider.CursorUtility;

import java.util.Hashtable;

import chat.sync.ChatSyncUtil;

import app.chat.ChatSession;

public final class EndSupportTask implements Runnable {

    /**
     * Event payload, read only for its "chid" key when run.
     */
    public final Hashtable data;

    @Override
    public final void run() {
        ChatSession current = null;
        String normalizeChatId = StringUtils.normalizeChatId(StringUtils.asString(this.data.get("chid")));
        current = StringUtils.getChatSession(normalizeChatId);
        ContentResolver contentResolver = applicationManager.context.getContentResolver();
        if (current != null) {
            current.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
            CursorUtility.INSTANCE.saveConversation(contentResolver, current, false);
        }
        ChatStorage.sendEndedEvent(normalizeChatId);
    }

    public EndSupportTask(Hashtable data) {
        this.data = data;
    }
}
