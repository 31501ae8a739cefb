/*
 * Posts a visitor's feedback and rating for one conversation as a JSON body on a background
 * thread. After a 204 reply it marks the chat's stored type-25 message as delivered in the local
 * message store. It then posts a task to the main handler that looks up the feedback text for the
 * chat's session. A null conversation id makes run() do nothing. Failures end the thread quietly
 * and nothing is retried.
 */
package app.chat.network;

import android.database.Cursor;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import io.StreamUtil;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class FeedbackSendThread extends Thread {
    public final String chatId;
    public final String conversationId;
    public final String feedback;
    public final String rating;

    /**
     * Any argument may be null. A null conversationId makes run() return at once, and a null or
     * empty feedback or rating is left out of the request body.
     */
    public FeedbackSendThread(String chatId, String conversationId, String feedback, String rating) {
        this.chatId = chatId;
        this.conversationId = conversationId;
        this.feedback = feedback;
        this.rating = rating;
    }

    @Override
    public final void run() {
        String currentChatId = this.chatId;
        try {
            String conversation = this.conversationId;
            if (conversation != null) {
                // The screen name and the conversation id fill the two positional slots. For
                // example, screen name "s1" and conversation "c9" give the base URL followed by
                // /visitor/v2/s1/conversations/c9/feedback.
                String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/feedback", StringUtils.getScreenName(), conversation);
                boolean debug = SdkState.debugLogging;
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.addRequestProperty("X-SIQ-Channel", "android");
                httpURLConnection.addRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("X-Mobilisten-Version-Name", "4.4.0");
                httpURLConnection.setRequestProperty("X-Mobilisten-Platform", StringUtils.getPlatform());
                // Only non-empty fields are added. With feedback "" and rating "5", the body
                // carries just the rating, and with both empty an empty map is written.
                HashMap hashMap = new HashMap();
                String feedbackText = this.feedback;
                if (feedbackText != null && feedbackText.length() > 0) {
                    hashMap.put("feedback", feedbackText);
                }
                String ratingText = this.rating;
                if (ratingText != null && ratingText.length() > 0) {
                    hashMap.put("rating", ratingText);
                }
                // The body has to be written before getResponseCode(), because asking for the
                // response completes the request and the output stream can no longer be used.
                StreamUtil.writeMap(httpURLConnection.getOutputStream(), hashMap);
                // Only 204 counts as success. Any other code skips the local update and reads the
                // error stream instead.
                if (httpURLConnection.getResponseCode() == 204) {
                    Cursor cursor = null;
                    try {
                        // Marks the stored message of type 25 of this chat as delivered
                        cursor = CursorUtility.queryMessages("TYPE=? and CHATID =?", new String[]{String.valueOf(25), currentChatId}, null);
                        // Only the first matching row is changed. When no type-25 message exists
                        // for the chat, the step is skipped but the session lookup still runs.
                        if (cursor.moveToFirst()) {
                            ChatMessage chatMessage = new ChatMessage(cursor);
                            chatMessage.status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();
                            CursorUtility.saveMessage(LiveChatRuntime.applicationManager.context.getContentResolver(), chatMessage);
                        }
                        final ChatSession chatSession = StringUtils.getChatSession(currentChatId);
                        // The lookup is posted to the main handler, so it runs on the UI thread
                        // and not on this worker thread.
                        LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                String text = String.valueOf(StringUtils.getFeedbackText(LiveChatRuntime.applicationManager.context, chatSession));
                            }
                        });
                    } catch (Exception e) {
                        // A failure while updating the local message or looking up the session is
                        // swallowed here, and the finally block still closes the cursor.
                        boolean debugLogging = SdkState.debugLogging;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The return keeps a successful reply from reaching the error-stream read
                    // below.
                    return;
                }
                StreamUtil.readString(httpURLConnection.getErrorStream());
            }
        } catch (Exception e) {
            // Connection or stream failures, including those from reading the error body, end
            // run() without any retry.
            ThreadPoolExecutor threadPoolExecutor = StringUtils.executor;
            boolean debug = SdkState.debugLogging;
        }
    }
}
