package app.chat.util;

import android.content.ContentValues;
import app.chat.ChatSession;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.provider.ZohoLDContract;
import kotlin.jvm.functions.Function0;

/**
 * Brings a conversation the server reports as ended back in step: the stored conversation is
 * marked ended, its unsent messages failed, and the callback runs.
 */
public final class RetryThread extends Thread {
    public final String appKey;
    public final String accessKey;
    public final Function0 callback;
    /** The conversation to bring in step. */
    public ChatSession chatData;

    public RetryThread(String appKey, String accessKey, Function0 callback) {
        this.appKey = appKey;
        this.accessKey = accessKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (chatData != null) {
            ContentValues values = new ContentValues();
            values.put("STATUS", ZohoLDContract.MSGSTATUS.FAILURE.getValue());
            LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Messages.CONTENT_URI, values, "CHATID=? AND STATUS<?",
                    new String[]{chatData.chatId, String.valueOf(ZohoLDContract.MSGSTATUS.SENT.getValue())});
            ChatStorage.sendEndedEvent(chatData.chatId);
        }
        callback.invoke();
    }
}
