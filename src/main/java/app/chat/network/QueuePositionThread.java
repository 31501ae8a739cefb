/*
 * Fetches the queue positions of a list of conversations on a background thread. run() POSTs the
 * ids to the visitor's queue/position endpoint, and on status 200 passes the reply's data table to
 * ChatSyncUtil.updateQueuePositions. Any other status is read and dropped, and any exception is
 * caught, with no broadcast and no state change here.
 */
package app.chat.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;
import com.zoho.livechat.android.constants.UrlUtil;
import json.JsonUtils;
import io.StreamUtil;
import chat.sync.ChatSyncUtil;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

final public class QueuePositionThread extends Thread {
    /**
     * Sent as conversation_ids. The constructor stores the caller's list by reference, so changes
     * made before run() writes the body appear in the request.
     */
    public final ArrayList conversationIds;

    public QueuePositionThread(ArrayList ids) {
        this.conversationIds = ids;
    }

    @Override
    public void run() {
        try {
            String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/queue/position", StringUtils.getVisitorId());

            URL url23 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url23.openConnection();
            StringUtils.applyHeaders(connection);

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            HashMap<String, Object> data = new HashMap<>();
            data.put("conversation_ids", conversationIds);
            OutputStream os = connection.getOutputStream();
            StreamUtil.writeMap(os, data);

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                String returnStr = StreamUtil.readString(connection.getInputStream());
                if (SdkState.debugLogging) {
                }
                Hashtable returnData = (Hashtable) JsonUtils.parse(returnStr);
                // If the reply has no data key, positions is null and is passed on as null. A
                // reply that does not parse to a Hashtable makes the cast throw into the catch.
                Hashtable positions = (Hashtable) returnData.get("data");
                ChatSyncUtil.updateQueuePositions(positions);
            } else {
                // The error body is read and not used further.
                String error = StreamUtil.readString(connection.getErrorStream());
                if (SdkState.debugLogging) {
                }
            }
        } catch (Exception e) {
            // Failures end silently here: unlike the leave-message request, nothing is broadcast
            // and no flag is reset.
            ThreadPoolExecutor executor = StringUtils.executor;
            if (SdkState.debugLogging) {
            }
        }
    }
}
