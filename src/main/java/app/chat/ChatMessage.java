/*
 * Represents one chat message, either assembled from values, as ChatMessageBuilder.build does, or
 * loaded from a database cursor row. The cursor path also turns three JSON text columns back into
 * a responded-value map, a ChatInfo and a ChatMessage2. A bad column leaves only its own field
 * null and does not stop construction.
 */
package app.chat;

import android.database.Cursor;
import android.text.TextUtils;

import json.JsonUtils;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class ChatMessage {
    public int id;
    public final String convId;
    public final String chatId;
    public final String sender;
    public final String dname;
    public String msgId;
    public final long sendTime;
    public long createTime;
    public int type;
    public final String text;
    public int status;
    public final boolean isBot;
    public Hashtable respondedValue;
    public ChatInfo meta;
    public ChatMessage2 msgMeta;

    /**
     * id starts at -1 here; only the cursor constructor replaces it with a stored row's _id.
     */
    public ChatMessage(String convId, String chatId, String sender, String dname, String msgId, long sendTime, long createTime, int type, String text, int status, boolean isBot, Hashtable respondedValue, ChatInfo meta, ChatMessage2 msgMeta) {
        this.id = -1;
        this.convId = convId;
        this.chatId = chatId;
        this.sender = sender;
        this.dname = dname;
        this.msgId = msgId;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.type = type;
        this.text = text;
        this.status = status;
        this.isBot = isBot;
        this.respondedValue = respondedValue;
        this.meta = meta;
        this.msgMeta = msgMeta;
    }

    /**
     * Reads the cursor's current row by column name, so the cursor must already be positioned on a
     * row.
     */
    public ChatMessage(Cursor c) {
        this.id = -1;
        this.id = c.getInt(c.getColumnIndex("_id"));
        this.chatId = c.getString(c.getColumnIndex("CHATID"));
        this.convId = c.getString(c.getColumnIndex("CONVID"));
        this.sender = c.getString(c.getColumnIndex("SENDER"));
        this.dname = c.getString(c.getColumnIndex("DNAME"));
        this.msgId = c.getString(c.getColumnIndex("MSGID"));
        this.sendTime = c.getLong(c.getColumnIndex("STIME"));
        this.createTime = c.getLong(c.getColumnIndex("CTIME"));
        this.type = c.getInt(c.getColumnIndex("TYPE"));
        this.status = c.getInt(c.getColumnIndex("STATUS"));
        this.text = c.getString(c.getColumnIndex("TEXT"));
        // Only the stored value 1 means true; 0 or any other integer gives false.
        this.isBot = c.getInt(c.getColumnIndex("IS_BOT")) == 1;
        String rv = c.getString(c.getColumnIndex("RESPONDED_VALUE"));
        // TextUtils.isEmpty treats null and "" alike, so an absent value leaves respondedValue
        // null. A parse error, or a top-level value that is not an object and fails the cast, is
        // caught here, and the field stays null.
        try {
            if (!TextUtils.isEmpty(rv)) {
                this.respondedValue = (Hashtable) JsonUtils.parse(rv);
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
        String metaJson = c.getString(c.getColumnIndex("META"));
        try {
            if (!TextUtils.isEmpty(metaJson)) {
                // meta is rebuilt through ChatInfo's map constructor, which reads the same keys
                // ChatInfo.toString writes.
                Hashtable metaTable = (Hashtable) JsonUtils.parse(metaJson);
                if (metaTable != null) {
                    this.meta = new ChatInfo(metaTable);
                }
            }
        } catch (Exception e2) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
        String msgMetaJson = c.getString(c.getColumnIndex("MSGMETA"));
        try {
            // msgMeta follows the same pattern and stays null on empty text or on any failure.
            if (!TextUtils.isEmpty(msgMetaJson)) {
                Hashtable msgMetaTable = (Hashtable) JsonUtils.parse(msgMetaJson);
                if (msgMetaTable != null) {
                    this.msgMeta = new ChatMessage2(msgMetaTable);
                }
            }
        } catch (Exception e3) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
    }
}
