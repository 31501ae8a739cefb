package chat.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import broadcast.LocalBroadcast;

import app.chat.ChatInfo;

import com.zoho.livechat.android.provider.ZohoLDContract;

import network.FailureCallback;

import poll.PollHelper;

import app.chat.util.ChatStorage;
import util.LogConfig;
import app.chat.util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class ChatSyncUtil {

    public static final ChatStorage syncThread = new ChatStorage();
    public static final PollHelper pollHelper = new PollHelper();
    public static final HashMap<Integer, ViewGroup> activityViews = new HashMap<>();

    public static com.zoho.livechat.android.operation.a_2 operationManager;
    public static com.zoho.livechat.android.comm.a_2 commManager;
    public static FailureCallback appContext;
    public static ChatInfo chatState;
    public static boolean started = false;

    public static void startSync() {
        try {
            if (StringUtils.isInitialized() && StringUtils.isConnected() && StringUtils.isSessionActive()) {
                if (!syncThread.isAlive()) {
                    syncThread.start();
                } else {
                    ChatStorage.resume();
                }
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean logEnabled = LogConfig.enabled;
        }
    }

    public static void markMessagesFailed(String mChid) {
        try {
            ContentValues updateMsgs = new ContentValues();
            updateMsgs.put("STATUS", Integer.valueOf(ZohoLDContract.MSGSTATUS.FAILURE.a()));
            // Every message in this chat whose status is at or below SENT and whose type is one of
            // 3, 38, 4 or 7 becomes FAILURE. Messages of other types keep their status.
            com.zoho.livechat.android.b_2.a.d.getContentResolver().update(ZohoLDContract.d_2.a, updateMsgs,
                    "CHATID =? AND  STATUS<=? and ( TYPE=? or TYPE=? or TYPE=? or TYPE=?)", new String[]{mChid, String.valueOf(ZohoLDContract.MSGSTATUS.SENT.a()), String.valueOf(3), String.valueOf(38), String.valueOf(4), String.valueOf(7)});
            Intent reIntent = new Intent("receivelivechat");
            reIntent.putExtra("message", "refreshchat");
            reIntent.putExtra("chid", mChid);
            // Sent only after the update, so a receiver that refreshes this chat reads the failed
            // statuses.
            LocalBroadcast.getInstance(com.zoho.livechat.android.b_2.a.d).sendBroadcast(reIntent);
        } catch (Exception e) {
            Log.e("ZohoLiveDesk", e.toString());
        }
    }

    public static Long getTimeSinceSync() {
        // With no stored time this is the full current epoch time. Text that is not a number
        // throws NumberFormatException to the caller.
        String stime = ChatPreferences.getPreferences().getString("stime", String.valueOf(0));
        return System.currentTimeMillis() - Long.valueOf(stime);
    }

    public static void releaseActivityViews(Activity activity) {
        if (activity != null) {
            // The key must be the same activity hashCode used when the view was stored. A null
            // activity is ignored.
            activityViews.remove(Integer.valueOf(activity.hashCode()));
        }
    }
}
