/*
 * Routes incoming chat events, each an integer action type with a Hashtable payload, into stored
 * conversations, in-memory session state and in-app broadcasts. handleEvent first branches on the
 * action type (35, 113 or 114), then on the payload's "module" or nested "mode". Most 114 modules
 * follow one pattern: find the ChatSession by its normalized chat id, save a DELIVERED message
 * built from the nested "msg" table, update the session's summary and attender fields, save the
 * conversation, then broadcast "refreshchat". Some work runs on other threads: bot end-of-support
 * on this handler's own executor, feedback and forwarding on StringUtils.executor, and the manager
 * refresh on the main handler.
 */
package chat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import app.chat.util.MapValues;

import app.chat.util.ChatStorage;
import app.chat.util.FeedbackMessageTask;
import app.chat.util.ManagerRefreshTask;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import static com.zoho.livechat.android.LiveChatRuntime.applicationManager;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;

import json.JsonUtils;


import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;


public final class ChatEventHandler {

    /**
     * Fixed pool of one thread, so the EndSupportTask runs submitted here execute one at a time,
     * in the order they were submitted, away from the caller's thread.
     */
    public ThreadPoolExecutor taskExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    public boolean paused = false;

    /**
     * Tells in-app listeners on the "receivelivechat" action that the connection is up, with
     * "message" set to "wmsconnect" and "status" set to true. LocalBroadcastManager delivers only
     * inside this app's process.
     */
    public static void broadcastConnected() {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "wmsconnect");
        intent.putExtra("status", true);
        LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(intent);
    }

    /**
     * Handles one event. Only action types 35, 113 and 114 do anything; any other type is ignored.
     * The payload keys read depend on the branch: "module", "chid", "msg", "sender", "dname",
     * "time" and "attenderemail". Branches that need a session return early when none is found for
     * the chat id, so nothing is saved and nothing is broadcast for them.
     */
    public final void handleEvent(int actionType, Hashtable data) {
        ChatSession chid;
        if (actionType == 35) {
            if (data.containsKey("module")) {
                String module = StringUtils.asString(data.get("module"));
                // Under type 35, a payload with a module other than "leavesupport" matches no
                // branch and has no effect.
                if (module.equalsIgnoreCase("leavesupport")) {
                    // Feedback is queued by default. Only a nested msg whose "action" is
                    // "content_moderation_end" (case-insensitive) turns it off.
                    boolean shouldFeedback = true;
                    String normalizeChatId = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                    chid = StringUtils.getChatSession(normalizeChatId);
                    // Stays 0 when msg or its "time" is absent, and the feedback task is then
                    // built with time 0.
                    long msgTime = 0;
                    if (data.containsKey("msg")) {
                        Hashtable msg = (Hashtable) data.get("msg");
                        if (msg.containsKey("action")) {
                            String action = msg.get("action").toString();
                            if (action.equalsIgnoreCase("content_moderation_end")) {
                                shouldFeedback = false;
                            }
                        }
                        if (msg.containsKey("time")) {
                            msgTime = MapValues.getLong(msg, "time");
                        }
                    }
                    if (shouldFeedback) {
                        FeedbackMessageTask feedbackMessageTask = new FeedbackMessageTask(0, msgTime, applicationManager.activity, chid);
                        StringUtils.executor.submit(feedbackMessageTask);
                    }
                    // The status entry and the stored chat are removed after the feedback task is
                    // only submitted, so that task may run after both are gone.
                    SdkState.statusMap.remove(normalizeChatId);
                    ChatStorage.removeChat(normalizeChatId);
                }
            } else {
                // A type 35 payload with no "module" key is treated as the other side stopping
                // typing: listeners get "ontyping" with "typing" false.
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "ontyping");
                intent.putExtra("typing", false);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(intent);
            }
        } else if (actionType == 113) {
            Hashtable msg = (Hashtable) data.get("msg");
            // Read before the "chid" check, so every type 113 payload must carry a msg table.
            // Nothing happens unless "chid" is present and mode equals "END_SUPPORT", ignoring
            // case.
            String mode = (String) msg.get("mode");
            if (data.containsKey("chid")) {
                if (mode.equalsIgnoreCase("END_SUPPORT")) {
                    // Bot-sent endings run as an EndSupportTask on taskExecutor. Other senders get
                    // the same steps inline: stamp the sync time, save the conversation, send the
                    // ended event.
                    if (StringUtils.isBotSender(StringUtils.asString(data.get("sender")))) {
                        taskExecutor.submit(new EndSupportTask(data));
                    } else {
                        String normalizeChatId = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                        chid = StringUtils.getChatSession(normalizeChatId);
                        ContentResolver contentResolver = applicationManager.context.getContentResolver();
                        // The ended event is sent even when no session is found, so listeners
                        // still learn the chat closed.
                        if (chid != null) {
                            chid.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
                            CursorUtility.INSTANCE.saveConversation(contentResolver, chid, false);
                        }
                        ChatStorage.sendEndedEvent(normalizeChatId);
                    }
                    // Runs for both bot and non-bot senders: the chat's status entry is cleared
                    // and a feedback task is queued.
                    String normalizeChatId2 = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                    SdkState.statusMap.remove(normalizeChatId2);
                    chid = StringUtils.getChatSession(normalizeChatId2);
                    // The feedback task gets the msg's "typing_delay" as its first argument and
                    // the outer payload's "time" as its second. Both come from MapValues.getLong.
                    long feedbackTime = MapValues.getLong((Hashtable) data.get("msg"), "typing_delay");
                    FeedbackMessageTask feedbackMessageTask = new FeedbackMessageTask(feedbackTime, MapValues.getLong(data, "time"), applicationManager.activity, chid);
                    StringUtils.executor.submit(feedbackMessageTask);
                }
            }
        } else if (actionType == 114) {

            String module = StringUtils.asString(data.get("module"));
            ContentResolver contentResolver = applicationManager.context.getContentResolver();
            // This module is compared with equals, so it is case-sensitive, as are
            // "addsupportrep", "VISITORNAMECHANGE" and "blockip". The other modules ignore case.
            if (module.equals("acctranschat")) {
                String chatId = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                chid = StringUtils.getChatSession(chatId);
                if (chid == null) {
                    return;
                }
                Hashtable msg = (Hashtable) data.get("msg");
                long time = MapValues.getLong(msg, "time");
                String createMessage = chid.conversationId;
                String chatid = chid.chatId;
                // The message is saved with an empty participant id and no name, unlike
                // joinsupport and transchat, which use the payload's "sender".
                String participantId = "";
                int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();
                ChatInfo messageMeta = new ChatInfo(msg);
                String message = null;
                if (msg.containsKey("msg")) {
                    message = StringUtils.asString(msg.get("msg"));
                }
                // The stored message uses the session's conversation and chat ids, the nested msg
                // time, and the text from msg.msg, which is null when absent. The full msg table
                // also goes in as ChatInfo metadata.
                ChatMessage chatMessage = new ChatMessage(createMessage, chatid, participantId, null, null, time, 0, 5, message, status, false, null, messageMeta, null);
                CursorUtility.saveMessage(contentResolver, chatMessage);
                chid.lastMessage = JsonUtils.toJson(msg);
                chid.lastModifiedTime = time;
                chid.waitingForOperator = false;
                // Each module that saves a message adds one unread, so a session at 3 unread goes
                // to 4.
                chid.unreadCount += 1;
                // The attender email goes both on the session and into preferences under
                // "attenderemail", so it is still there after the session is gone.
                if (data.containsKey("attenderemail")) {
                    chid.attenderEmail = StringUtils.asString(data.get("attenderemail"));
                    String attenderEmail = StringUtils.asString(data.get("attenderemail"));
                    SharedPreferences.Editor editor = UiUtils.getPreferences().edit();
                    editor.putString("attenderemail", attenderEmail);
                    editor.apply();
                }
                if (data.containsKey("msg")) {
                    Hashtable message1 = (Hashtable) data.get("msg");
                    if (message1.containsKey("opruser")) {
                        Hashtable hashtable = (Hashtable) message1.get("opruser");
                        // Operator details apply only when opruser has "lsuid". Then name, id and
                        // image key are all copied, whether or not dname or image_fkey exist.
                        if (hashtable.containsKey("lsuid")) {
                            chid.attenderName = StringUtils.asString(hashtable.get("dname"));
                            chid.attenderId = StringUtils.asString(hashtable.get("lsuid"));
                            chid.attenderImageKey = StringUtils.asString(hashtable.get("image_fkey"));
                        }
                    }
                }
                // Only this module sets the session status, to 2, before saving. The other modules
                // leave status as it was.
                chid.status = 2;
                // Conversation is saved after the message row and all session fields are set. The
                // refresh broadcast is built only after this call.
                CursorUtility.INSTANCE.saveConversation(contentResolver, chid, true);
                Intent i1 = new Intent("receivelivechat");
                i1.putExtra("message", "refreshchat");
                i1.putExtra("chid", chid.chatId);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i1);
            } else if (module.equalsIgnoreCase("acceptforward")) {
                // Unlike the other modules, acceptforward ignores the payload's "chid" and updates
                // the current session, returning when there is none.
                chid = StringUtils.getCurrentSession();
                if (chid == null) {
                    return;
                }
                Hashtable msg = (Hashtable) data.get("msg");
                long time = MapValues.getLong(msg, "time");
                String createMessage = chid.conversationId;
                String chatid = chid.chatId;
                int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();
                String participantId = StringUtils.asString(data.get("sender"));
                // The only module that saves the sender's display name on the message row. It does
                // not copy "dname" onto the session.
                String participantName = StringUtils.asString(data.get("dname"));
                String message = null;

                ChatInfo messageMeta = new ChatInfo(msg);

                if (msg.containsKey("msg")) {
                    message = StringUtils.asString(msg.get("msg"));
                }
                ChatMessage chatMessage = new ChatMessage(createMessage, chatid, participantId, participantName, null, time, 0, 5, message, status, false, null, messageMeta, null);
                CursorUtility.saveMessage(contentResolver, chatMessage);
                chid.lastMessage = JsonUtils.toJson(msg);
                chid.lastModifiedTime = time;
                chid.waitingForOperator = false;
                chid.unreadCount = chid.unreadCount + 1;
                if (msg.containsKey("opruser")) {
                    Hashtable hashtable = (Hashtable) msg.get("opruser");
                    if (hashtable.containsKey("lsuid")) {
                        chid.attenderName = StringUtils.asString(hashtable.get("dname"));
                        chid.attenderId = StringUtils.asString(hashtable.get("lsuid"));
                        chid.attenderImageKey = StringUtils.asString(hashtable.get("image_fkey"));
                    }
                }
                CursorUtility.INSTANCE.saveConversation(contentResolver, chid, true);
                Intent i1 = new Intent("receivelivechat");
                i1.putExtra("message", "refreshchat");
                i1.putExtra("chid", chid.chatId);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i1);
            } else if (module.equalsIgnoreCase("forwardsupport")) {
                // Forwarding is handed to ForwardSupportTask on StringUtils.executor, along with
                // the payload and the resolver. Nothing is saved or broadcast here.
                StringUtils.executor.submit(new ForwardSupportTask(4, data, contentResolver));
            } else if (module.equalsIgnoreCase("joinsupport")) {

                String chatid = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                chid = StringUtils.getChatSession(chatid);

                if (chid == null) {
                    return;
                }
                Hashtable message1 = (Hashtable) data.get("msg");
                long time = MapValues.getLong(message1, "time");
                String createMessage = chid.conversationId;
                // Reused for the session's own chat id, which goes on the message row and into the
                // broadcast.
                chatid = chid.chatId;
                int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();
                String participantId = StringUtils.asString(data.get("sender"));
                String message = null;

                ChatInfo messageMeta = new ChatInfo(message1);

                if (message1.containsKey("msg")) {
                    message = StringUtils.asString(message1.get("msg"));
                }
                ChatMessage chatMessage = new ChatMessage(createMessage, chatid, participantId, null, null, time, 0, 5, message, status, false, null, messageMeta, null);
                CursorUtility.saveMessage(contentResolver, chatMessage);
                chid.lastMessage = JsonUtils.toJson(message1);
                chid.lastModifiedTime = time;
                chid.unreadCount = chid.unreadCount + 1;
                // Attender name comes from the outer payload's "dname". Image key and operator id
                // are each copied only when present and non-null, so missing fields keep their old
                // values.
                chid.attenderName = StringUtils.asString(data.get("dname"));
                chid.waitingForOperator = false;
                if (message1.containsKey("opruser")) {
                    Hashtable hashtable = (Hashtable) message1.get("opruser");
                    if (hashtable.containsKey("image_fkey") && hashtable.get("image_fkey") != null) {
                        chid.attenderImageKey = StringUtils.asString(hashtable.get("image_fkey"));
                    }
                    if (hashtable.containsKey("lsuid") && hashtable.get("lsuid") != null) {
                        chid.attenderId = StringUtils.asString(hashtable.get("lsuid"));
                    }
                }
                CursorUtility.INSTANCE.saveConversation(contentResolver, chid, true);
                Intent i1 = new Intent("receivelivechat");
                i1.putExtra("message", "refreshchat");
                i1.putExtra("chid", chid.chatId);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i1);
            } else if (module.equalsIgnoreCase("updatechatparticipant")) {
                String normalizeChatId = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                chid = StringUtils.getChatSession(normalizeChatId);

                if (chid == null) {
                    return;
                }
                Hashtable msg = (Hashtable) data.get("msg");
                long time = MapValues.getLong(msg, "time");
                String createMessage = chid.conversationId;
                normalizeChatId = chid.chatId;
                int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();
                String participantId = StringUtils.asString(data.get("sender"));
                String message = null;

                ChatInfo messageMeta = new ChatInfo(msg);

                if (msg.containsKey("msg")) {
                    message = StringUtils.asString(msg.get("msg"));
                }
                ChatMessage chatMessage = new ChatMessage(createMessage, normalizeChatId, participantId, null, null, time, 0, 5, message, status, false, null, messageMeta, null);
                CursorUtility.saveMessage(contentResolver, chatMessage);
                chid.lastModifiedTime = time;
                // A "CHATMONITOR_JOIN" mode only updates the last message and adds one unread. Any
                // other mode, including a missing one (which becomes the string "null"), replaces
                // attender details and leaves lastMessage and unreadCount unchanged.
                if (String.valueOf(msg.get("mode")).equals("CHATMONITOR_JOIN")) {
                    chid.lastMessage = JsonUtils.toJson(msg);
                    chid.unreadCount += 1;
                } else {
                    chid.attenderName = StringUtils.asString(data.get("dname"));
                    chid.waitingForOperator = false;
                    if (msg.containsKey("opruser")) {
                        Hashtable hashtable = (Hashtable) msg.get("opruser");
                        if (hashtable.containsKey("image_fkey") && hashtable.get("image_fkey") != null) {
                            chid.attenderImageKey = StringUtils.asString(hashtable.get("image_fkey"));
                        }
                        if (hashtable.containsKey("lsuid") && hashtable.get("lsuid") != null) {
                            chid.attenderId = StringUtils.asString(hashtable.get("lsuid"));
                        }
                    }
                }
                CursorUtility.INSTANCE.saveConversation(contentResolver, chid, true);
                Intent i1 = new Intent("receivelivechat");
                i1.putExtra("message", "refreshchat");
                i1.putExtra("chid", chid.chatId);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i1);
            } else if (module.equalsIgnoreCase("transchat")) {
                String chatid = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                chid = StringUtils.getChatSession(chatid);
                if (chid == null) {
                    return;
                }
                Hashtable msg = (Hashtable) data.get("msg");
                long time = MapValues.getLong(msg, "time");
                String createMessage = chid.conversationId;
                chatid = chid.chatId;
                String participantId = StringUtils.asString(data.get("sender"));
                int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();

                ChatInfo messageMeta = new ChatInfo(msg);
                // Same result as joinsupport, but lastMessage and unreadCount are set before the
                // message row is saved. Nothing is written to storage until saveMessage and
                // saveConversation run.
                chid.lastMessage = JsonUtils.toJson(msg);
                chid.unreadCount += 1;
                String message = null;
                if (msg.containsKey("msg")) {
                    message = StringUtils.asString(msg.get("msg"));
                }
                ChatMessage chatMessage = new ChatMessage(createMessage, chatid, participantId, null, null, time, 0, 5, message, status, false, null, messageMeta, null);
                CursorUtility.saveMessage(contentResolver, chatMessage);
                chid.lastModifiedTime = time;
                chid.attenderName = StringUtils.asString(data.get("dname"));
                chid.waitingForOperator = false;
                if (msg.containsKey("opruser")) {
                    Hashtable hashtable = (Hashtable) msg.get("opruser");
                    if (hashtable.containsKey("image_fkey") && hashtable.get("image_fkey") != null) {
                        chid.attenderImageKey = StringUtils.asString(hashtable.get("image_fkey"));
                    }
                    if (hashtable.containsKey("lsuid") && hashtable.get("lsuid") != null) {
                        chid.attenderId = StringUtils.asString(hashtable.get("lsuid"));
                    }
                }
                CursorUtility.INSTANCE.saveConversation(contentResolver, chid, true);
                Intent i1 = new Intent("receivelivechat");
                i1.putExtra("message", "refreshchat");
                i1.putExtra("chid", chid.chatId);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i1);
            } else if (module.equalsIgnoreCase("missed")) {
                // Does not read the session. It writes the payload's "time", as a string, straight
                // into the LMTIME column of the conversation row whose CHATID matches. It sends no
                // broadcast, and when no row matches nothing changes.
                String chatid = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                String time = StringUtils.asString(data.get("time"));
                ContentResolver contentResolver1 = applicationManager.context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("LMTIME", time);
                contentResolver1.update(ZohoLDContract.Conversations.CONTENT_URI, values, "CHATID=?", new String[]{chatid});

            } else if (module.equals("addsupportrep")) {
                String normalizeChatId = StringUtils.normalizeChatId(StringUtils.asString(data.get("chid")));
                chid = StringUtils.getChatSession(normalizeChatId);
                if (chid == null) {
                    return;
                }
                Hashtable msg = (Hashtable) data.get("msg");
                long time = MapValues.getLong(msg, "time");
                String createMessage = chid.conversationId;
                normalizeChatId = chid.chatId;
                // Saves the message with an empty participant id. The conversation save passes
                // false, where the other message-saving modules pass true.
                String participantId = "";
                int status = ZohoLDContract.MSGSTATUS.DELIVERED.getValue();

                ChatInfo messageMeta = new ChatInfo(msg);
                String message = null;
                if (msg.containsKey("msg")) {
                    message = StringUtils.asString(msg.get("msg"));
                }
                ChatMessage chatMessage = new ChatMessage(createMessage, normalizeChatId, participantId, null, null, time, 0, 5, message, status, false, null, messageMeta, null);
                CursorUtility.saveMessage(contentResolver, chatMessage);
                chid.lastMessage = JsonUtils.toJson(msg);
                chid.lastModifiedTime = time;
                chid.unreadCount += 1;
                CursorUtility.INSTANCE.saveConversation(contentResolver, chid, false);
                Intent i = new Intent("receivelivechat");
                i.putExtra("message", "refreshchat");
                i.putExtra("chid", chid.chatId);
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i);
            } else if (module.equals("VISITORNAMECHANGE")) {
                // Copies each of name, email and phone from msg.VISITORDATA into the visitor
                // contact only when it is non-null. Values are cast to String, so a value that is
                // not a String throws ClassCastException.
                Hashtable msg = (Hashtable) data.get("msg");
                Hashtable hashtable = (Hashtable) msg.get("VISITORDATA");
                Object name = hashtable.get("name");
                Object email = hashtable.get("email");
                Object phone = hashtable.get("phone");
                if (name != null) {
                    com.zoho.livechat.android.LiveChatRuntime.VisitorContact.setName((String)name);
                }
                if (email != null) {
                    com.zoho.livechat.android.LiveChatRuntime.VisitorContact.setEmail((String)email);
                }
                if (phone != null) {
                    com.zoho.livechat.android.LiveChatRuntime.VisitorContact.setPhone((String)phone);
                }
            } else if (module.equals("blockip")) {
                // Shuts chat down on this device, in order: mark conversations and clear unread
                // counts, set the "embednotallowed" flag, remove stored and posted notifications,
                // close the UI, re-register push if configured, then refresh the manager on the
                // main thread.
                ContentResolver resolver = applicationManager.context.getContentResolver();

                ContentValues value = new ContentValues();
                value.put("STATUS", 4);
                value.put("UNREAD_COUNT", 0);
                StringUtils.clearChatCache();
                StringUtils.clearUnreadCounts();
                // The null selection updates every conversation row, setting STATUS to 4 and
                // UNREAD_COUNT to 0. The in-memory caches were cleared just before this.
                resolver.update(ZohoLDContract.Conversations.CONTENT_URI, value, null, null);

                SharedPreferences.Editor editor = UiUtils.getPreferences().edit();
                editor.putBoolean("embednotallowed", true);
                editor.apply();

                Uri uri = ZohoLDContract.Notifications.CONTENT_URI;
                // Deletes every stored notification row, then calls notifyChange so observers of
                // that URI reload.
                resolver.delete(uri, null, null);
                resolver.notifyChange(uri, null);

                Random random = new Random();
                // Removes every notification this app has posted, not only chat ones.
                androidx.core.app.NotificationManagerCompat.from(applicationManager.context).cancelAll();

                Intent i = new Intent("receivelivechat");
                i.putExtra("message", "closeui");
                LocalBroadcastManager.getInstance(applicationManager.context).sendBroadcast(i);

                // Push registration is restarted only when preferences hold both "fcmid" and
                // "pushstatus"; if either key is missing, it is skipped.
                if (UiUtils.getPreferences().contains("fcmid") && UiUtils.getPreferences().contains("pushstatus")) {
                    StringUtils.restartPushRegistration();
                }

                Handler handle = applicationManager.mainHandler;
                // ManagerRefreshTask is posted to the main handler, so it runs on the main thread
                // after this call returns.
                handle.post(new ManagerRefreshTask());
            }
        }
    }
}
