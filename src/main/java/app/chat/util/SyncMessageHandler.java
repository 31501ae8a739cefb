package app.chat.util;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import java.util.Hashtable;
import json.JsonUtils;

/**
 * Stores the messages the realtime channel brings: {chid, convid, sender, dname, msgid, time, msg,
 * is_bot, meta?, attachment?}. The row's TYPE follows from the content: an attachment by its MIME
 * type (image 3, video 38, audio 7, other 4), a card by its meta (ChatMessage2.resolveInputType),
 * a request for app logs 26, else operator text 2.
 */
public final class SyncMessageHandler {

    /** An operator's or bot's message: stored, the conversation updated, the screens told. */
    public static void handleMessage(Hashtable message) {
        ChatMessage stored = store(message);
        ChatSession session = StringUtils.getChat(stored.chatId);
        if (session != null) {
            Hashtable last = new Hashtable();
            last.put("msg", StringUtils.safeString(stored.text));
            last.put("sender", StringUtils.safeString(stored.sender));
            last.put("dname", StringUtils.safeString(stored.dname));
            last.put("mtype", stored.type);
            session.lastMessage = JsonUtils.toJson(last);
            session.lastModifiedTime = stored.sendTime;
            session.unreadCount += 1;
            CursorUtility.saveConversation(LiveChatRuntime.applicationManager.context.getContentResolver(), session, false);
        }
        ChatStorage.notifyChat(stored.chatId);
    }

    /** A message about the conversation itself (an operator added, a mode change): an info row. */
    public static void handleOperationMessage(Hashtable message) {
        Hashtable meta = message.get("meta") instanceof Hashtable ? (Hashtable) message.get("meta") : new Hashtable();
        String chatId = StringUtils.normalizeChatId(StringUtils.asString(message.get("chid")));
        ChatSession session = StringUtils.getChat(chatId);
        long time = StringUtils.toLong(message.get("time"));
        ChatMessage info = new ChatMessage(session == null ? null : session.conversationId, chatId, "", null,
                StringUtils.asString(message.get("msgid")), time, time, 5, StringUtils.asString(message.get("msg")),
                ZohoLDContract.MSGSTATUS.DELIVERED.getValue(), false, null, new ChatInfo(meta), null);
        CursorUtility.saveMessage(LiveChatRuntime.applicationManager.context.getContentResolver(), info);
        ChatStorage.notifyChat(chatId);
    }

    /** The message as a stored row. */
    static ChatMessage store(Hashtable message) {
        String chatId = StringUtils.normalizeChatId(StringUtils.asString(message.get("chid")));
        String conversationId = StringUtils.asString(message.get("convid"));
        if (conversationId == null) {
            ChatSession session = StringUtils.getChat(chatId);
            conversationId = session == null ? null : session.conversationId;
        }
        long time = StringUtils.toLong(message.get("time"));
        int type = 2;
        ChatInfo info = null;
        ChatMessage2 meta = null;
        if (message.get("attachment") instanceof Hashtable) {
            Hashtable attachment = (Hashtable) message.get("attachment");
            info = new ChatInfo(attachment);
            String mime = StringUtils.safeString(attachment.get("content"));
            type = mime.startsWith("image") ? 3 : mime.startsWith("video") ? 38 : mime.startsWith("audio") ? 7 : 4;
        } else if (message.get("meta") instanceof Hashtable) {
            meta = new ChatMessage2((Hashtable) message.get("meta"));
            type = "request_log".equalsIgnoreCase(meta.action) ? 26 : meta.resolveInputType(2);
        }
        ChatMessage chatMessage = new ChatMessage(conversationId, chatId, StringUtils.asString(message.get("sender")),
                StringUtils.asString(message.get("dname")), StringUtils.asString(message.get("msgid")), time, time, type,
                StringUtils.asString(message.get("msg")), ZohoLDContract.MSGSTATUS.DELIVERED.getValue(),
                StringUtils.toBoolean(message.get("is_bot")), null, info, meta);
        CursorUtility.saveMessage(LiveChatRuntime.applicationManager.context.getContentResolver(), chatMessage);
        return chatMessage;
    }
}
