/*
 * Runs one of several small jobs picked by taskType, and each job casts the shared payload to the
 * type it expects, so a mismatched type and payload fails with a ClassCastException. Type 2 hands
 * a work item to its own executor. Types 3 to 5 refresh a view, raise a screen's view or clear
 * Glide's disk cache, and type 6 restyles the chat launcher of the current activity. Any other
 * type treats the payload as an incoming chat message: it saves the message, updates the
 * conversation row, may raise a notification and bump the unread count, and ends with local
 * broadcasts that reset the chat timer and refresh the chat screen.
 */
package androidx.room

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.zoho.livechat.android.R
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import broadcast.LocalBroadcaster
import chat.sync.ChatSyncUtil
import chat.sync.UiUtils
import imaging.ImageCacheHelper
import json.JsonUtils
import app.chat.ChatMessage
import app.chat.ChatMessage2
import task.WorkItemRunnable
import theme.ThemedContext
import ui.ViewRefresher
import util.DebugSettings
import util.SdkInfo
import app.chat.util.StringUtils
import app.chat.util.ThemeColors
import work.WorkItem
import java.util.Collections
import java.util.Hashtable

/**
 * Holds the job selector and its untyped payload; both are fixed at construction and read only by
 * run, so an instance performs the same job each time it runs.
 */
class t_2(
    val taskType: Int,
    val payload: Any?
) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                payload as x_2
                Collections.emptyList<Any>()
                throw NullPointerException()
            }
            1 -> {
                payload as z_2
                throw NullPointerException()
            }
            2 -> {
                // The work item supplies both the task, wrapped in a WorkItemRunnable, and the
                // executor that runs it, so this branch only schedules the work and returns at
                // once.
                val workItem = payload as WorkItem
                val runnable = WorkItemRunnable(workItem)
                workItem.executor.execute(runnable)
            }
            3 -> {
                val refresher = payload as ViewRefresher
                refresher.refresh()
            }
            4 -> {
                val screen = payload as com.swmansion.rnscreens.m_2?
                val s = com.swmansion.rnscreens.n_2.s
                // A null screen is skipped, as is a screen whose view is null.
                if (screen != null) {
                    val view = screen.v()
                    view?.bringToFront()
                }
            }
            5 -> {
                val context = payload as Context
                val cacheHelper = ImageCacheHelper.instance
                // Only Glide's on-disk image cache for this context is cleared; its in-memory
                // cache is left as it is.
                Glide.get(context).clearDiskCache()
            }
            6 -> {
                val manager = payload as SalesIQApplicationManager
                try {
                    val activity = manager.activity
                    // The launcher is restyled only when an activity is present and the sync flag
                    // is still off; otherwise this branch does nothing.
                    if (activity != null && !ChatSyncUtil.started) {
                        val executor = StringUtils.executor
                        val loggingEnabled = DebugSettings.loggingEnabled

                        var imageView: ImageView? = null
                        var textView: TextView? = null

                        // Launcher views are stored per activity
                        val viewObj = ChatSyncUtil.activityViews[activity.hashCode()] as ViewGroup?

                        if (viewObj != null) {
                            imageView = viewObj.findViewById<ImageView>(R.id.siq_launcher_image)
                            textView = viewObj.findViewById<TextView>(R.id.siq_launcher_badge)
                            textView?.setTypeface(UiUtils.typeface)
                        }

                        // Both launcher views must be found; if either is missing and manager.b
                        // accepts the activity, manager.i is called instead.
                        if (imageView != null && textView != null) {
                            if (manager.b(manager.activity)) {
                                // Pairs the launcher's own context with the app settings value, so
                                // the theme attributes below resolve against it.
                                val themedContext = ThemedContext(
                                    viewObj!!.context,
                                    com.zoho.livechat.android.LiveChatRuntime.AppSettings.d
                                )

                                // The launcher image gets an oval background in the themed
                                // launcher colour, sized 2 dp by 2 dp; the badge below gets its
                                // own oval in the unread badge colour.
                                val shape = GradientDrawable()
                                shape.shape = GradientDrawable.OVAL
                                shape.setColor(ThemeColors.resolveColor(themedContext, R.attr.siq_launcher_backgroundcolor))
                                shape.setSize(UiUtils.dp(2.0f), UiUtils.dp(2.0f))
                                val animatorMap = ViewCompat.a
                                ViewCompat.d_2.q(imageView, shape)

                                val shape2 = GradientDrawable()
                                shape2.shape = GradientDrawable.OVAL
                                shape2.setColor(ThemeColors.resolveColor(themedContext, R.attr.siq_launcher_unreadbadge_backgroundcolor))
                                ViewCompat.d_2.q(textView, shape2)

                                // After both backgrounds are set, f_2 is built from the manager
                                // and both views and started, and the image is invalidated so the
                                // new background is drawn.
                                com.zoho.livechat.android.operation.f_2(
                                    manager,
                                    imageView,
                                    textView
                                ).start()
                                imageView.invalidate()
                            } else {
                                // When manager.b rejects the activity, the launcher is refreshed
                                // through refreshLauncherOver instead of being restyled.
                                manager.refreshLauncherOver(manager.activity)
                            }
                        } else {
                            if (manager.b(manager.activity)) {
                                manager.i(manager.activity)
                            }
                        }
                    }
                } catch (e: Exception) {
                    val executor = StringUtils.executor
                    val loggingEnabled = DebugSettings.loggingEnabled
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val messageHashtable = payload as Hashtable<String, Any>

                val sdkInfo = SdkInfo.version
                // The sanitized chat id is used both to find the session and as the CHATID match
                // when the timers are reset below.
                val currentChatID = StringUtils.sanitize(StringUtils.toSafeString(messageHashtable["chid"]))
                val addInfoJson = StringUtils.toSafeString(messageHashtable["addinfo"])
                @Suppress("UNCHECKED_CAST")
                val additionalInfo = JsonUtils.parse(addInfoJson) as Hashtable<String, Any>
                // The conversation id comes from the parsed addinfo JSON and is used only as an
                // extra in the closing refresh broadcast.
                var conversationId = StringUtils.toSafeString(additionalInfo["38"])

                var chatSession = StringUtils.findSession(currentChatID)

                // Fall back to the temporary chat ids used before the real id is known
                if (chatSession == null) {
                    chatSession = StringUtils.findSession("temp_chid")
                }
                if (chatSession == null) {
                    chatSession = StringUtils.findSession("trigger_temp_chid")
                }

                // With no session under the real id or either temporary id, the message is
                // dropped: nothing is saved, notified or broadcast.
                if (chatSession != null) {
                    val context = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context
                    val cr = context.contentResolver
                    val currentMessage = StringUtils.toSafeString(messageHashtable["msg"])
                    var sender = StringUtils.toSafeString(messageHashtable["sender"])
                    val timeStamp = app.chat.util.MapValues.getLong(messageHashtable, "time")
                    var deptName = StringUtils.toSafeString(messageHashtable["dname"])
                    val messageID = StringUtils.toSafeString(messageHashtable["msgid"])
                    val finalTime = app.chat.util.MapValues.getLong(messageHashtable, "lmsgtime")

                    val trigger = messageHashtable.containsKey("meta")
                    var inlineMessage: ChatMessage2? = null
                    // mesType starts at 2 and keeps that value for messages without meta.
                    var mesType = 2
                    var meta: Hashtable<String, Any>? = null

                    if (trigger) {
                        @Suppress("UNCHECKED_CAST")
                        meta = messageHashtable["meta"] as Hashtable<String, Any>?
                        if (meta != null) {
                            if (meta.containsKey("operation_user")) {
                                @Suppress("UNCHECKED_CAST")
                                val operationUserHashtable = meta["operation_user"] as Hashtable<String, Any>?
                                if (operationUserHashtable != null) {
                                    // The operator's name replaces the department name only for
                                    // senders starting with $, and the name Abuse Alert is swapped
                                    // for the localized profanity alert label.
                                    if (operationUserHashtable.containsKey("name") && sender.startsWith("$")) {
                                        deptName = StringUtils.toSafeString(operationUserHashtable["name"])
                                        if (deptName.equals("Abuse Alert", ignoreCase = true)) {
                                            deptName = context.resources.getString(R.string.livechat_chat_sender_profanity_alert)
                                        }
                                    }
                                }
                            }

                            // The type rules run in order and later ones win: resource_share sets
                            // 37, is_question then sets 1, and ChatMessage2 has the final say, so
                            // meta with both keys reaches resolveInputType with 1.
                            if (meta.containsKey("type")) {
                                val typeValue = meta["type"]
                                if (typeValue == "resource_share") {
                                    mesType = 37
                                }
                            }

                            if (meta.containsKey("is_question")) {
                                mesType = 1
                            }

                            inlineMessage = ChatMessage2(meta)
                            mesType = inlineMessage.resolveInputType(mesType)
                        }
                    }

                    val currentTime = app.chat.util.MapValues.getLong(messageHashtable, "ctime")

                    val botSender = StringUtils.isBotSender(sender)

                    // When lmsgtime is anything but -1, or the sender is a bot, the shown time is
                    // ctime; for example, a human sender with lmsgtime -1 shows the time value.
                    val finalDisplayTime = if (finalTime != -1L || botSender) {
                        currentTime
                    } else {
                        timeStamp
                    }

                    // An empty message id is stored as null, the status is always DELIVERED, and
                    // the inline meta message, if there is one, goes last.
                    val chatMessage = ChatMessage(
                        chatSession.referenceId,
                        chatSession.chatId,
                        sender,
                        deptName,
                        messageID.ifEmpty { null },
                        timeStamp,
                        finalDisplayTime,
                        mesType,
                        currentMessage,
                        ZohoLDContract.MSGSTATUS.DELIVERED.getValue(),
                        botSender,
                        null,
                        null,
                        inlineMessage
                    )

                    CursorUtility.saveMessage(cr, chatMessage)

                    // The payload map itself is changed: mtype is set to 12 before the map is
                    // serialized as the session's last message.
                    messageHashtable["mtype"] = 12
                    chatSession.lastMessage = JsonUtils.toJson(messageHashtable)

                    chatSession.lastMessageTime = timeStamp

                    val values = ContentValues()
                    // Both timer columns are zeroed on the row whose CHATID equals the chat id
                    // from the payload, which may differ from a session that was found under a
                    // temporary id.
                    values.put("TIMER_START_TIME", 0)
                    values.put("TIMER_END_TIME", 0)
                    cr.update(ZohoLDContract.Conversations.CONTENT_URI, values, "CHATID=?", arrayOf(currentChatID))

                    // The session is saved with its new last message before the endchattimer
                    // broadcast goes out.
                    CursorUtility.saveConversation(cr, chatSession, false)

                    val endChatTimer = Intent("receivelivechat")
                    endChatTimer.putExtra("message", "endchattimer")
                    LocalBroadcaster.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(endChatTimer)

                    val prefs = UiUtils.preferences()
                    if (prefs != null) {
                        // When no proactive message id is stored, the fallback id is compared
                        // instead.
                        val proactiveMsgId = prefs.getString("proactive_received_msgid", "id")

                        // Notify only for operator messages of chats that are not currently open
                        if (!sender.startsWith("$") && chatSession.chatId != UiUtils.currentChatId
                            && !StringUtils.isAlreadyNotified(timeStamp, currentChatID)
                            && !proactiveMsgId.equals(messageID, ignoreCase = true)
                        ) {
                            // The notification is raised only when live chat is enabled, but the
                            // unread count update and the save below run either way.
                            if (StringUtils.isLiveChatEnabled()) {
                                CursorUtility.h(
                                    com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.contentResolver,
                                    chatSession.chatId,
                                    sender,
                                    StringUtils.formatDisplayText(deptName),
                                    ZohoLDContract.NOTTYPE.WMS,
                                    null,
                                    null,
                                    StringUtils.formatDisplayText(currentMessage),
                                    null,
                                    null,
                                    timeStamp
                                )

                                chatSession.unreadCount.toString()
                                com.zoho.livechat.android.a_2.c(
                                    com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.applicationContext,
                                    chatSession.chatId,
                                    chatSession.referenceId,
                                    StringUtils.formatDisplayText(deptName),
                                    StringUtils.formatDisplayText(currentMessage)
                                )
                            }

                            // The count is raised by one only for sessions whose status is not 4;
                            // for example, 2 unread becomes 3.
                            val unreadCount = chatSession.unreadCount + 1
                            if (chatSession.status != 4) {
                                chatSession.unreadCount = unreadCount
                                val activity = com.zoho.livechat.android.LiveChatRuntime.applicationManager.activity
                                com.zoho.livechat.android.LiveChatRuntime.c_2.b()
                            }

                            // A second save persists the new unread count, which the earlier save
                            // did not include.
                            CursorUtility.saveConversation(cr, chatSession, false)

                            // The stored proactive id is cleared once a message passes the checks
                            // above.
                            val editor = prefs.edit()
                            editor.remove("proactive_received_msgid")
                            editor.apply()
                        }
                    }

                    // The shared operation manager takes the session's attender details and last
                    // message before the refresh broadcast is sent.
                    val operationManager = ChatSyncUtil.operationManager
                    operationManager.attenderId = chatSession.attenderId
                    operationManager.attenderName = chatSession.attenderName
                    operationManager.attenderEmail = chatSession.attenderEmail
                    operationManager.attenderImage = chatSession.attenderImage
                    operationManager.lastMessage = chatSession.lastMessage

                    // The refresh broadcast carries the session's chat id rather than the
                    // payload's, together with the conversation id from addinfo.
                    val refreshChat = Intent("receivelivechat")
                    refreshChat.putExtra("message", "refreshchat")
                    refreshChat.putExtra("chid", chatSession.chatId)
                    refreshChat.putExtra("conversation_id", conversationId)
                    LocalBroadcaster.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(refreshChat)
                }
            }
        }
    }
}
