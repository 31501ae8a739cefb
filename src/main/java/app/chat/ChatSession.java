/*
 * Holds one conversation row in memory: the Cursor constructor reads each stored column by name,
 * and toValues writes the same columns back for an insert or update. The last six fields are
 * screen state only. Neither path stores them, though waitingTimerStarted is rebuilt from the
 * stored timer start on each read.
 */
package app.chat;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One conversation of the visitor, a row of the conversations table. status: 1 waiting for an
 * operator, 2 with an operator, 3 missed, 4 ended or closed, 5 waiting again, 7 filling the form.
 */
public final class ChatSession {
    public String chatId;
    public String conversationId;
    public String rchatId;
    public String visitorId;
    public String visitId;
    public String departmentId;
    public String departmentName;
    public int status;
    public int unreadCount;
    public long lastModifiedTime;
    public long waitingTimerStartTime;
    public String attenderName;
    public String attenderId;
    public String attenderEmail;
    public String attenderImageKey;
    /** The last message as JSON ({"msg":..., "sender":..., ...}). */
    public String lastMessage;
    /** The visitor's question that opened the conversation. */
    public String currentMessage;
    /**
     * Stays -1 until a position is known; the three-argument constructor keeps it, while the
     * Cursor constructor replaces it with the stored QUEUE_POSITION.
     */
    public int queuePosition = -1;
    public boolean isBot;
    public String visitorInfo;
    /** The row's _id. */
    public String pkid;

    // Kept while the screen shows the conversation, not stored.
    public boolean waitingForOperator;
    public boolean waitingTimerStarted;
    public long lastMessageTime;
    public int messageCount;
    public boolean formFlag;
    public String formSender;

    /**
     * Builds a conversation from its ids and status alone; every other field keeps its Java
     * default (null, 0 or false), except queuePosition.
     */
    public ChatSession(String chatId, String conversationId, int status) {
        this.chatId = chatId;
        this.conversationId = conversationId;
        this.status = status;
    }

    /**
     * Reads the row the cursor is positioned on; getColumnIndexOrThrow throws
     * IllegalArgumentException for any listed column missing from the query's projection, so the
     * query must select all of them, _id included.
     */
    public ChatSession(Cursor c) {
        chatId = c.getString(c.getColumnIndexOrThrow("CHATID"));
        conversationId = c.getString(c.getColumnIndexOrThrow("CONVID"));
        rchatId = c.getString(c.getColumnIndexOrThrow("RCHATID"));
        visitorId = c.getString(c.getColumnIndexOrThrow("VISITORID"));
        visitId = c.getString(c.getColumnIndexOrThrow("VISITID"));
        departmentId = c.getString(c.getColumnIndexOrThrow("DEPTID"));
        departmentName = c.getString(c.getColumnIndexOrThrow("DEPTNAME"));
        status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
        unreadCount = c.getInt(c.getColumnIndexOrThrow("UNREAD_COUNT"));
        lastModifiedTime = c.getLong(c.getColumnIndexOrThrow("LMTIME"));
        waitingTimerStartTime = c.getLong(c.getColumnIndexOrThrow("WAITING_TIMER_START_TIME"));
        // Derived rather than stored: a start time of 0 reads as no timer, and any positive time,
        // for example 1, reads as started.
        waitingTimerStarted = waitingTimerStartTime > 0;
        attenderName = c.getString(c.getColumnIndexOrThrow("ATTENDER"));
        attenderId = c.getString(c.getColumnIndexOrThrow("ATTENDER_ID"));
        attenderEmail = c.getString(c.getColumnIndexOrThrow("ATTENDER_EMAIL"));
        attenderImageKey = c.getString(c.getColumnIndexOrThrow("ATTENDER_IMAGE"));
        lastMessage = c.getString(c.getColumnIndexOrThrow("LAST_MSG"));
        currentMessage = c.getString(c.getColumnIndexOrThrow("QUESTION"));
        queuePosition = c.getInt(c.getColumnIndexOrThrow("QUEUE_POSITION"));
        // Stored as an integer flag, and only 1 reads as true, so 0 or any other value gives
        // false.
        isBot = c.getInt(c.getColumnIndexOrThrow("IS_BOT")) == 1;
        visitorInfo = c.getString(c.getColumnIndexOrThrow("VISITOR_INFO"));
        // toValues never writes _id, so pkid does not reach the values used for an insert or
        // update.
        pkid = c.getString(c.getColumnIndexOrThrow("_id"));
    }

    /**
     * Uses the same column names the Cursor constructor reads, with isBot written as 1 or 0; pkid
     * and the screen-only fields are left out.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("CHATID", chatId);
        values.put("CONVID", conversationId);
        values.put("RCHATID", rchatId);
        values.put("VISITORID", visitorId);
        values.put("VISITID", visitId);
        values.put("DEPTID", departmentId);
        values.put("DEPTNAME", departmentName);
        values.put("STATUS", status);
        values.put("UNREAD_COUNT", unreadCount);
        values.put("LMTIME", lastModifiedTime);
        values.put("WAITING_TIMER_START_TIME", waitingTimerStartTime);
        values.put("ATTENDER", attenderName);
        values.put("ATTENDER_ID", attenderId);
        values.put("ATTENDER_EMAIL", attenderEmail);
        values.put("ATTENDER_IMAGE", attenderImageKey);
        values.put("LAST_MSG", lastMessage);
        values.put("QUESTION", currentMessage);
        values.put("QUEUE_POSITION", queuePosition);
        values.put("IS_BOT", isBot ? 1 : 0);
        values.put("VISITOR_INFO", visitorInfo);
        return values;
    }
}
