/*
 * When the chat has a session, stores the forward as an info row of type 5 and moves the
 * conversation to the new operator. The operator's name comes from dname; the operator's id and
 * image key change only when opruser provides them. The conversation is then saved and the chat
 * screens are notified.
 */
package chat;

import android.content.ContentResolver;
import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.ChatStorage;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import java.util.Hashtable;
import json.JsonUtils;

/**
 * A chat was forwarded to another operator (event 114 "forwardsupport"): an info row is stored
 * and the new operator becomes the conversation's attender.
 */
public final class ForwardSupportTask implements Runnable {
    public final int kind;
    public final Hashtable data;
    public final ContentResolver resolver;

    public ForwardSupportTask(int kind, Hashtable data, ContentResolver resolver) {
        this.kind = kind;
        this.data = data;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        ChatSession session = StringUtils.getChatSession(StringUtils.normalizeChatId(StringUtils.asString(data.get("chid"))));
        // For a chat with no session, nothing is stored.
        if (session == null) return;
        // Needs msg to be a Hashtable, since its time, text and opruser are all read from it.
        Hashtable msg = (Hashtable) data.get("msg");
        long time = StringUtils.toLong(msg.get("time"));
        // The row has no display name or message id, and its second time is 0.
        CursorUtility.saveMessage(resolver, new ChatMessage(session.conversationId, session.chatId, StringUtils.asString(data.get("sender")), null, null,
                time, 0, 5, StringUtils.asString(msg.get("msg")), ZohoLDContract.MSGSTATUS.DELIVERED.getValue(), false, null, new ChatInfo(msg), null));
        // The whole msg table, serialised, becomes the conversation's last message.
        session.lastMessage = JsonUtils.toJson(msg);
        session.lastModifiedTime = time;
        session.attenderName = StringUtils.asString(data.get("dname"));
        // Each key is copied only when present, so a missing one keeps the previous attender's
        // value.
        if (msg.get("opruser") instanceof Hashtable) {
            Hashtable user = (Hashtable) msg.get("opruser");
            if (user.get("lsuid") != null) session.attenderId = StringUtils.asString(user.get("lsuid"));
            if (user.get("image_fkey") != null) session.attenderImageKey = StringUtils.asString(user.get("image_fkey"));
        }
        CursorUtility.saveConversation(resolver, session, true);
        // Runs after both saves, so a screen that reloads sees the new row and the new attender.
        ChatStorage.notifyChat(session.chatId);
    }
}
