/*
 * Sends one visitor chat message to the live chat server over HTTP on its own thread, records on
 * the stored message whether it was sent, and acts on the server's reply. run builds a GET URL
 * from the visitor uid, the URL-encoded text and the optional JSON meta, and treats only a 200
 * reply as sent. The first element of the reply carries an "objString" that is either a status
 * string or an object. A "context_completed" string settles the department and then picks the chat
 * to show. An object becomes the new SdkState.currentUser and is queued as a form prompt or leads
 * to a department choice. All UI work is posted to the main handler, and the ChatSession fields
 * are changed in place and saved through CursorUtility.
 */
package chat;

import callbacks.ChatCallback;

import android.content.ContentResolver;

import app.chat.util.Departments;
import app.chat.util.PendingMessageTask;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.comm.LiveChatAdapter;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import json.JsonUtils;
import app.chat.AgentStatus;
import app.chat.ChatSession;
import app.chat.ChatMessage2;
import app.chat.MessageContent;
import app.chat.MessageMeta;
import io.StreamUtil;
import chat.sync.ChatSyncUtil;
import chat.ui.ChatFragment2;

public final class SendMessageThread extends Thread {
    /**
     * Conversation that the reply updates: its time, count, last message and department. Its
     * chatId, with the chatId field, also selects the stored message whose status is set.
     */
    public final ChatSession message;
    public final String visitorUid;
    /**
     * Serialized to JSON and sent as the meta query parameter when non-null. It is read only
     * inside run, so it must be assigned before start() to be sent.
     */
    public Hashtable meta;
    public final String text;
    /**
     * Passed with message.chatId to setMessageStatus to mark the stored message SENT or FAILURE.
     * When either id is null, no status is written.
     */
    public final String chatId;
    /**
     * Every use casts this to ChatFragment2, so a non-null value must be one. When it is null,
     * every UI step is skipped, and the stored data is still updated.
     */
    public ChatCallback callback;

    @Override
    public final void run() {
        // Without a visitor uid or text, run returns at once: no request is made and no status is
        // changed.
        if (visitorUid != null && text != null) {
            try {
                // The text is URL-encoded as UTF-8, so "hi there" is sent as msg=hi+there. The
                // visitor uid is appended as it is.
                String pathDirect = UrlUtil.getBaseUrl() + "/" + StringUtils.getPathPrefix() + "/sendmessage.ls?avuid=" + this.visitorUid + "&msg=" + URLEncoder.encode(this.text, "UTF-8");
                if (this.meta != null) {
                    final String tempMetaStr = JsonUtils.toJson(this.meta);
                    // The meta JSON is encoded a second time so that it fits in one query
                    // parameter.
                    pathDirect += "&meta=" + URLEncoder.encode(tempMetaStr, "UTF-8");
                }
                boolean debugLogging = SdkState.debugLogging;
                URL url = new URL(pathDirect);
                HttpURLConnection urlConnection2 = (HttpURLConnection) url.openConnection();
                // The headers must be added before getResponseCode, because that call sends the
                // request.
                StringUtils.addHeaders(urlConnection2);
                // Connect and read each give up after 30000 ms (30 s). A timeout throws and ends
                // in the catch below, which marks the stored message failed.
                urlConnection2.setConnectTimeout(30000);
                urlConnection2.setReadTimeout(30000);
                urlConnection2.setInstanceFollowRedirects(true);
                // This opens the connection and blocks until the status line arrives or a timeout
                // throws into the IOException catch.
                int rCode = urlConnection2.getResponseCode();
                ContentResolver crObserved = LiveChatRuntime.applicationManager.context.getContentResolver();
                // Only 200 counts as success. Any other code, 204 included, goes to the else
                // branch and marks the message FAILURE.
                if (rCode == 200) {
                    String recStr = StreamUtil.readString(urlConnection2.getInputStream());
                    String chatNumber = null;
                    if (this.message != null) {
                        chatNumber = this.message.chatId;
                    }
                    // SENT is written before the reply is parsed, so a parse error later on, which
                    // the generic catch swallows, leaves the message SENT.
                    if ((chatNumber != null && this.chatId != null)) {
                        CursorUtility.INSTANCE.setMessageStatus(crObserved, this.message.chatId, this.chatId, ZohoLDContract.MSGSTATUS.SENT.getValue());
                    }
                    // The reply is a JSON array, and only its first element is read.
                    ArrayList messages = (ArrayList) JsonUtils.parse(recStr);
                    Hashtable recHt = (Hashtable) messages.get(0);
                    Object obj = recHt.get("objString");
                    if (!(obj instanceof String)) {
                        // For an object reply, mtime (when present) becomes lastMessageTime
                        // through StringUtils.toLong, and messageCount grows by one for each reply
                        // handled.
                        if ((((Hashtable) obj).containsKey("mtime") && this.message != null)) {
                            this.message.lastMessageTime = StringUtils.toLong(((Hashtable) obj).get("mtime"));
                        }
                        if (this.message != null) {
                            this.message.messageCount++;
                        }
                    }
                    if (this.message != null) {
                        this.message.lastMessage = this.message.currentMessage;
                    }
                    // The conversation is saved here once, before branching, for both reply kinds.
                    CursorUtility.INSTANCE.saveConversation(crObserved, this.message, false);
                    if ((obj instanceof String)) {
                        // Any string other than "context_completed" (case ignored) ends run here,
                        // with the conversation already saved.
                        if (!"context_completed".equalsIgnoreCase("" + obj)) {
                            return;
                        }
                        // With no conversation, or one that already has a department, the current
                        // user is cleared. Otherwise the first filtered department is taken: [A,
                        // B] gives A. The conversation is then saved again, and an empty list
                        // leaves it unchanged.
                        if (this.message == null || this.message.departmentId != null) {
                            SdkState.currentUser = null;
                        } else {
                            ArrayList depts = Departments.getFilteredDepartments(false);
                            if ((depts.size() > 0)) {
                                AgentStatus firstDept = (AgentStatus) depts.get(0);
                                this.message.departmentId = firstDept.id;
                                this.message.departmentName = firstDept.name;
                                CursorUtility.INSTANCE.saveConversation(crObserved, this.message, false);
                            }
                        }

                        StringUtils.onContextCompleted();
                        LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                            public final void run() {
                                // The chat to show is looked up by the conversation's chatId, then
                                // by "temp_chid", then by "trigger_temp_chid". The first one found
                                // wins.
                                if (SendMessageThread.this.callback != null) {
                                    ((ChatFragment2) SendMessageThread.this.callback).currentChat = StringUtils.getChat(SendMessageThread.this.message.chatId);
                                    if (((ChatFragment2) SendMessageThread.this.callback).currentChat == null) {
                                        ((ChatFragment2) SendMessageThread.this.callback).currentChat = StringUtils.getChat("temp_chid");
                                    }
                                    if (((ChatFragment2) SendMessageThread.this.callback).currentChat == null) {
                                        ((ChatFragment2) SendMessageThread.this.callback).currentChat = StringUtils.getChat("trigger_temp_chid");
                                    }

                                    if (((ChatFragment2) SendMessageThread.this.callback).currentChat != null) {
                                        final AgentStatus agent = Departments.getDepartmentById(((ChatFragment2) SendMessageThread.this.callback).currentChat.departmentId);
                                        // Status 7 shows the form. Otherwise, when the
                                        // department's agent is unavailable and the waiting time
                                        // is above 0, the offline message is shown. A null or
                                        // temporary chatId starts a new chat, and any other chat
                                        // is opened.
                                        if (((ChatFragment2) SendMessageThread.this.callback).currentChat.status == 7) {
                                            ((ChatFragment2) SendMessageThread.this.callback).showForm(((ChatFragment2) SendMessageThread.this.callback).currentChat, StringUtils.getFormInput());
                                        } else if (!agent.isAvailable() && StringUtils.getWaitingTime() > 0) {
                                            ((ChatFragment2) SendMessageThread.this.callback).showOfflineMessage(((ChatFragment2) SendMessageThread.this.callback).currentChat.chatId, ((ChatFragment2) SendMessageThread.this.callback).currentChat.conversationId, ((ChatFragment2) SendMessageThread.this.callback).currentChat.currentMessage);
                                        } else if (((ChatFragment2) SendMessageThread.this.callback).currentChat.chatId == null || ((ChatFragment2) SendMessageThread.this.callback).currentChat.chatId.equalsIgnoreCase("temp_chid") || ((ChatFragment2) SendMessageThread.this.callback).currentChat.chatId.equalsIgnoreCase("trigger_temp_chid")) {
                                            ((ChatFragment2) SendMessageThread.this.callback).startChat(((ChatFragment2) SendMessageThread.this.callback).currentChat, StringUtils.getQuestion(((ChatFragment2) SendMessageThread.this.callback).currentChat.conversationId), false, false);
                                        } else {
                                            ChatFragment2.openChat(((ChatFragment2) SendMessageThread.this.callback).currentChat);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Hashtable.contains tests values, not keys, so this returns when some
                        // value in the reply object equals "errorMessage".
                        if ((((Hashtable) obj).contains("errorMessage"))) {
                            return;
                        }
                        // From here on the local message shadows the field. this.message still
                        // means the ChatSession.
                        final MessageContent message = new MessageContent((Hashtable) obj);
                        final MessageMeta messageMeta = message.meta;
                        boolean isContext = false;
                        String senderName1 = null;
                        // A blank prompt that has meta gets localized text chosen by the input
                        // card type. An unknown type leaves it as "". With no input card but with
                        // suggestions, the department prompt is used.
                        if (messageMeta != null && message.text.trim().length() == 0) {
                            String messageText = "";
                            if (messageMeta.inputCard != null) {
                                String mTyp = messageMeta.inputCard.type;
                                if (mTyp.equalsIgnoreCase("visitor_name")) {
                                    messageText = LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_name);
                                } else if (mTyp.equalsIgnoreCase("visitor_email")) {
                                    messageText = LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_email);
                                } else if (mTyp.equalsIgnoreCase("visitor_phone")) {
                                    messageText = LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_phone);
                                } else if (mTyp.equalsIgnoreCase("campaign")) {
                                    messageText = LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_campaign);
                                }
                            } else if (messageMeta.suggestions != null) {
                                messageText = LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_conversation_dept);
                            }

                            message.text = messageText;
                        }

                        // The parsed prompt becomes the SDK-wide current user before the checks
                        // below, including when meta is null and run returns.
                        SdkState.currentUser = message;
                        message.toString();

                        String studentId = null;
                        // Only a conversation in status 5 supplies the attender name, form flag
                        // and form sender. For other statuses the fallbacks below apply.
                        if (this.message.status == 5) {
                            studentId = this.message.attenderName;
                            isContext = this.message.formFlag;
                            senderName1 = this.message.formSender;
                        }

                        // Blank values fall back in order: the sender becomes "form_sender", and
                        // the name goes to dname and then to the localized introduction name. For
                        // example, an attenderName of "  " trims to empty, so dname is used.
                        if (senderName1 == null || senderName1.trim().isEmpty()) {
                            senderName1 = "form_sender";
                        }
                        if (studentId == null || studentId.trim().isEmpty()) {
                            studentId = message.dname;
                        }
                        if (studentId == null || studentId.trim().isEmpty()) {
                            studentId = LiveChatRuntime.applicationManager.context.getString(R.string.livechat_messages_prechatform_introduction_name);
                        }

                        if (messageMeta == null) {
                            return;
                        }
                        if (messageMeta.suggestions == null) {
                            // With no department in meta, the prompt is queued as a pending
                            // message, passing input.type (if any) as the department argument, and shown as
                            // a form message.
                            final long msgTimeStamp = ChatSyncUtil.getTimeSinceSync();
                            final String deptId = messageMeta.inputCard != null ? messageMeta.inputCard.type : null;
                            final boolean formFlag = isContext;
                            final String sendName = senderName1;
                            final String messageTxt = studentId;
                            // Storing the pending message runs on the MessageQueue executor, and
                            // the UI is told through the main handler. Nothing here orders these
                            // two steps.
                            LiveChatAdapter.MessageQueue.executor.execute(new PendingMessageTask(message.text, msgTimeStamp, this.message.conversationId, this.message.chatId, messageTxt, new ChatMessage2(messageMeta.toHashtable()), 2, deptId, formFlag, sendName));

                            LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                                public final void run() {
                                    if (SendMessageThread.this.callback != null) {
                                        ((ChatFragment2) SendMessageThread.this.callback).showFormMessage(message);
                                    }
                                }
                            });

                        } else {
                            // The prompt has suggestions, so the department list decides what
                            // follows.
                            final ArrayList depts = Departments.getFilteredDepartments(false);
                            // A conversation that already names a department selects every list
                            // entry whose name matches, ignoring case. Each match posts its own
                            // onDepartmentSelected, so duplicate names post more than once.
                            if (this.message.departmentName != null) {
                                for (int i = 0; i < depts.size(); i++) {
                                    final AgentStatus dept = (AgentStatus) depts.get(i);
                                    if (dept.name.equalsIgnoreCase(this.message.departmentName)) {
                                        LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                                            public final void run() {
                                                if (SendMessageThread.this.callback != null) {
                                                    ((ChatFragment2) SendMessageThread.this.callback).onDepartmentSelected(dept, SendMessageThread.this.message.chatId);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else if (depts.size() > 1) {
                                final long msgTimeStamp = ChatSyncUtil.getTimeSinceSync();
                                final boolean formFlag = isContext;
                                final String sendName = senderName1;
                                final String messageTxt = studentId;
                                LiveChatAdapter.MessageQueue.executor.execute(new PendingMessageTask(message.text, msgTimeStamp, this.message.conversationId, this.message.chatId, messageTxt, new ChatMessage2(messageMeta.toHashtable()), 2, null, formFlag, sendName));
                                LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                                    public final void run() {
                                        if (SendMessageThread.this.callback != null) {
                                            ((ChatFragment2) SendMessageThread.this.callback).showFormMessage(message);
                                        }
                                    }
                                });
                            } else if (depts.size() == 1) {
                                final AgentStatus agent = (AgentStatus) depts.get(0);
                                this.message.departmentId = agent.id;
                                this.message.departmentName = agent.name;

                                CursorUtility.INSTANCE.saveConversation(crObserved, this.message, false);
                                LiveChatRuntime.applicationManager.mainHandler.post(new Runnable() {
                                    public final void run() {
                                        if (SendMessageThread.this.callback != null) {
                                            ((ChatFragment2) SendMessageThread.this.callback).onDepartmentSelected(agent, SendMessageThread.this.message.chatId);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Any non-200 code marks the stored message FAILURE, but only when the session
                    // and both ids are present.
                    if (this.message != null) {
                        String chatNumber = null;
                        if (this.message != null) {
                            chatNumber = this.message.chatId;
                        }
                        if ((chatNumber != null && this.chatId != null)) {
                            CursorUtility.INSTANCE.setMessageStatus(crObserved, this.message.chatId, this.chatId, ZohoLDContract.MSGSTATUS.FAILURE.getValue());
                        }
                    }
                }
            } catch (java.io.IOException e) {
                // No reply came (a timeout or a network error): the message failed, as on a
                // non-200 reply.
                if (this.message != null && this.message.chatId != null && this.chatId != null) {
                    CursorUtility.INSTANCE.setMessageStatus(LiveChatRuntime.applicationManager.context.getContentResolver(), this.message.chatId, this.chatId, ZohoLDContract.MSGSTATUS.FAILURE.getValue());
                }
            } catch (Exception e) {
                // other failures while sending are ignored
                ThreadPoolExecutor executor = StringUtils.executor;
                boolean debugLogging = SdkState.debugLogging;
            }
        }
    }

    /**
     * meta and callback start as null. Assign them before start() if run should send meta or
     * update the UI.
     */
    public SendMessageThread(ChatSession message, String visitorUid, String text, String chatId) {
        super();
        this.message = message;
        this.visitorUid = visitorUid;
        this.text = text;
        this.chatId = chatId;
    }
}
