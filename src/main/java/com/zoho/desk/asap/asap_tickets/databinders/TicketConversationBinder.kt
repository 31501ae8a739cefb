/*
 * Drives a ticket's conversation list. It loads threads and comments page by page, binds each
 * row's views, and reacts to row taps and to results from the menu, editor and alert screens.
 * getZPlatformListData first shows locally stored items merged by time, then replaces them with
 * the first server page of 20 and appends later pages, advancing fromIdx as the server offset.
 * bindListItem records each row's view data in per-id maps, which checkAndExpandThread and
 * fetchThreadContent later use to load a thread's full body and toggle its summary, content and
 * attachments. doPerform stores the tapped row in currentConversationData, and menu, send, edit
 * and delete handling act on that row. Added or edited threads and added comments are inserted at
 * position 0, or at 1 when a resolution row heads the list.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.callbacks.PortalCallbacks
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.TicketResolution
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.ConversationCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import java.util.ArrayList

class TicketConversationBinder(context: Context) :
    ZDPortalListBinder(context, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Serves thread fetches, the local database read on the first page, and the callbacks of the
     * update, delete and conversation calls.
     */
    private val apiRepository: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(context)

    /**
     * Stays "-1" until initialize reads it from the bundle; every API call, database read and
     * attachment bridge uses it, and the resolution row uses it as its id.
     */
    private var ticketId = "-1"
    /**
     * When set, the resolution row is prepended on the first page and new rows are inserted at
     * position 1 instead of 0, so the resolution row stays on top.
     */
    private var ticketRes: TicketResolution? = null
    /**
     * Passed only to the reply editor bundle for draft and comment edits.
     */
    private var isCCEnabled = false

    /**
     * Forwarded with the editor bundle; null when the launch bundle lacks it.
     */
    private var ticketChannel: String? = null

    /**
     * Threads and comments from list loads, by id; deleteComment removes from it and, once it is
     * empty, resets paging and refreshes the list.
     */
    private val conversationMap = hashMapOf<String, ConversationEntity>()

    /**
     * Marks threads whose full body is being fetched, so repeated taps during a fetch do nothing.
     */
    private val isLoadingMap = hashMapOf<String, Boolean>()
    /**
     * Marks threads whose full body was fetched, so later taps only toggle visibility; a failed
     * fetch leaves it unset so the next tap retries.
     */
    private val isLoadedMap = hashMapOf<String, Boolean>()
    /**
     * Last row data bound for each thread id, used to find a thread's row when doPerform recorded
     * no current row.
     */
    private val threadViewDataMap = hashMapOf<String, ZPlatformContentPatternData>()

    /**
     * First thread from the server, expanded automatically in onListRendered.
     */
    private var firstThreadData: ZPlatformContentPatternData? = null

    private var fieldAction: String? = ""

    /**
     * Secondary contacts for the reply editor, replaced from the launch bundle or from a
     * contactsDataToConversation result.
     */
    private val secondaryContacts = ArrayList<ASAPContact>()

    /**
     * Row of the last doPerform action; send, edit and delete results act on this row.
     */
    private var currentConversationData: ZPlatformContentPatternData? = null

    /**
     * View data captured in bindListItem so expanding or collapsing can update single views
     * without rebinding. Content and summary views are keyed by thread id; attachment and loader
     * views by thread id, comment id, or ticketId for the resolution row.
     */
    private val contentViewMap = hashMapOf<String, ZPlatformViewData?>()
    private val descViewMap = hashMapOf<String, ZPlatformViewData?>()
    private val attachViewMap = hashMapOf<String, ZPlatformViewData>()
    private val progressViewMap = hashMapOf<String, ZPlatformViewData>()

    /**
     * Once true, later pages no longer report a first thread to the parent; it is also set when a
     * sent or edited thread is reported.
     */
    private var firstThreadSet = false

    /**
     * Load-more flag from the last response; the database pass sets it false until the server
     * replies.
     */
    private var isLoadMoreAvailable = false

    /**
     * Replaced by the latest onFail given to getZPlatformListData, so a failed thread fetch
     * reports through the list's current failure handler.
     */
    private var onFailState: (ZPUIStateType) -> Unit = IgnoreUiStateHandler

    // Wraps the thread content with the markup used to show or hide quoted blocks
    private fun getTicketThreadContent(content: String): String {
        // Both the toggle link and the quote block start hidden; the onclick calls a script
        // function showOrHideBlockContent that this markup does not define.
        return "<div id=\"webContent\">$content</div>\n" +
                "    <div id=\"showhideoption\"" +
                "style='color: #4f4ee4;display:none;'" +
                "class=\"dotoption\" " +
                "onclick=\"showOrHideBlockContent()\">...</div>\n" +
                "    <div id=\"blockquote\" style='display: none;'></div>"

    }

    /**
     * Reads launch arguments and subscribes to results. A null bundle makes the ticketId line
     * throw, so a bundle must always be given.
     */
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Its presence reserves position 0 for the resolution row in loads and inserts.
        bundle?.getString("ticketResolution", null)?.also {
            ticketRes = gson.fromJson(it, TicketResolution::class.java) as TicketResolution?
        }
        // The JSON array is deserialized through a TypeToken, so Gson builds ASAPContact items
        // rather than maps.
        bundle?.getString("contactsData")?.also {
            secondaryContacts.clear()
            secondaryContacts.addAll(gson.fromJson<Collection<ASAPContact>>(it, object : TypeToken<ArrayList<ASAPContact>>() {}.type))
        }
        // Bundle.getBoolean returns false for a missing key, so only a null bundle keeps the
        // previous value.
        isCCEnabled = bundle?.getBoolean("isCCEnabled") ?: isCCEnabled

        ticketChannel = bundle?.getString("ticketChannel")

        ticketId = bundle?.getString("ticketId", "-1")!!

        // Both keys are handled in onResultData; ticketResolution shares the editor-result branch
        // with commentEdit and editDraft.
        navHandler?.subscribeForResult("ticketResolution")

        navHandler?.subscribeForResult("contactsDataToConversation")

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    /**
     * After the list is drawn, the first server thread is expanded, which on the first call
     * fetches its full body.
     */
    override fun onListRendered() {
        super.onListRendered()
        firstThreadData?.also {
            val threadData = it.data
            if (threadData is TicketThreadEntity) {
                checkAndExpandThread(threadData, it)
            }
        }
    }

    /**
     * Three cases. Not loaded and idle starts a fetch with the loader shown. Loaded and idle flips
     * isShowing and swaps summary, content and attachment visibility. Loading does nothing.
     * Example: the first tap fetches, the second collapses, the third expands again.
     */
    private fun checkAndExpandThread(ticketThreadData: TicketThreadEntity, patternData: ZPlatformContentPatternData) {
        val isLoading = isLoadingMap[ticketThreadData.id] ?: false
        if (isLoadedMap[ticketThreadData.id] != true && !isLoading) {
            isLoadingMap[ticketThreadData.id] = true
            progressViewMap[ticketThreadData.id]?.also {
                it.hide = false
                uiHandler?.updateData(patternData, it)
            }
            fetchThreadContent(patternData, ticketThreadData.id)
        } else if (!isLoading) {
            ticketThreadData.isShowing = !ticketThreadData.isShowing
            val viewList = ArrayList<ZPlatformViewData>()
            contentViewMap[ticketThreadData.id]?.apply {
                this.hide = !ticketThreadData.isShowing
                viewList.add(this)
            }
            descViewMap[ticketThreadData.id]?.apply {
                this.hide = ticketThreadData.isShowing
                viewList.add(this)
            }
            attachViewMap[ticketThreadData.id]?.apply {
                // Attachments stay hidden when there are none, even for an expanded thread.
                this.hide = ticketThreadData.attachments.isNullOrEmpty() || !ticketThreadData.isShowing
                viewList.add(this)
            }
            // All changed views go in one update call.
            uiHandler?.updateData(patternData, viewList)
        }
    }

    /**
     * Fetches the full thread for a row; the result replaces the row's data, so later bindings and
     * toggles use the full entity.
     */
    private fun fetchThreadContent(patternData: ZPlatformContentPatternData, threadId: String) {
        apiRepository.fetchTicketThread(
            ticketId, threadId, { thread: TicketThreadEntity ->
                isLoadingMap[threadId] = false
                isLoadedMap[threadId] = true
                // Marking it showing makes the rebind below take bindListItem's expanded branch,
                // so content shows instead of the summary.
                thread.isShowing = true
                patternData.data = thread
                progressViewMap[threadId]?.also {
                    it.hide = false
                    uiHandler?.updateData(patternData, it)
                }
                // The full rebind rebuilds the content web view from the fetched body and hides
                // the loader again, since bindListItem hides threadLoader on every bind.
                uiHandler?.updateData(patternData)
            }, { error: ZDPortalException ->
                isLoadingMap[threadId] = false
                // Only loading is cleared on failure, not loaded, so the next tap fetches again.
                progressViewMap[threadId]?.apply {
                    this.hide = true
                    uiHandler?.updateData(patternData, this)
                }
                // Uses the onFail saved by the last list load, or the no-op default before any
                // load.
                invokeOnFail(onFailState, error, true)
            }
        )
    }

    /**
     * List data may lack the draft body. If content is null, the full thread is fetched first, and
     * a failure of that fetch shows the reply failure toast.
     */
    private fun checkAndSendDraft() {
        // Only thread rows are sent; a comment or resolution row makes this a no-op.
        getCurrentThread()?.also {
            if (it.content != null) {
                sendDrat(it)
            } else {
                // The fetched thread is only used for sending; the row keeps its list data.
                apiRepository.fetchTicketThread(
                    ticketId,
                    it.id,
                    { draftThread: TicketThreadEntity ->
                        sendDrat(draftThread)
                    },
                    { _: ZDPortalException ->
                        uiHandler?.showToast(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Toastmsg_reply_added_failure
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * Turns a draft into a sent reply by posting isDraft false with its content and attachment
     * ids. On success the draft row is replaced by the returned thread at the top of the list.
     */
    private fun sendDrat(thread: TicketThreadEntity) {
        val updateMap = hashMapOf<String, Any>()
        updateMap["isDraft"] = false
        updateMap["content"] = thread.content
        updateMap["uploads"] =
            DeskCommonUtil.getInstance().getAttachmentIdsListToSend(thread.attachments)

        ZDPortalTicketsAPI.updateThread(
            PortalCallbacks(
                apiRepository, { updatedThread: TicketThreadEntity ->
                    uiHandler?.showToast(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Toastmsg_reply_added_success
                        )
                    )
                    // removed is null when no current row was recorded or uiHandler is null; in
                    // that case the row is found by the returned thread id.
                    val removed = currentConversationData?.let { current ->
                        val currentArrayList = currentListData
                        // The filter builds a separate list before removeAll, so the list is not
                        // changed while it is scanned, and every entry with that uniqueId is
                        // removed.
                        currentArrayList.removeAll(currentListData.filter { zpFC -> zpFC.uniqueId == current.uniqueId })
                        uiHandler?.removeData(current)
                    }
                    if (removed == null) {
                        threadViewDataMap[updatedThread.id]?.also {
                            val currentArrayList = currentListData
                            currentArrayList.removeAll(currentListData.filter { zpFC -> zpFC.uniqueId == it.uniqueId })
                            uiHandler?.removeData(it)
                        }
                    }
                    // Tells the parent screen that the ticket is not closed.
                    navHandler?.setParentResult(
                        "isClosed",
                        Bundle().apply {
                            this.putBoolean("isClosed", false)
                        }
                    )
                    // Position after the resolution row: 1 when ticketRes exists, else 0.
                    val pos = if (ticketRes != null) 1 else 0
                    val patternData = ZPlatformContentPatternData(updatedThread.id, updatedThread, "threadHolder")
                    currentListData.add(pos, patternData)
                    uiHandler?.insertData(patternData, pos)
                    // The returned thread is not a draft, so the parent gets needRefresh true, and
                    // the row expands if it is not already showing.
                    setFirstThread(updatedThread, patternData)
                }, thread.id, { _: ZDPortalException ->
                    uiHandler?.showToast(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Toastmsg_reply_added_failure
                        )
                    )
                }, 3
            ), ticketId, thread.id, updateMap, null
        )
    }

    /**
     * Deletes the current comment row; nothing happens when that row is not a comment.
     */
    private fun deleteComment() {
        getCurrentComment()?.also { comment ->
            val id = comment.id
            ZDPortalTicketsAPI.deleteTicketComment(
                PortalCallbacks(apiRepository, id, {
                    // Threads stay in the map, so it becomes empty only when no thread or comment
                    // remains.
                    conversationMap.remove(comment.id)
                    currentConversationData?.also { current ->
                        val currentArrayList = currentListData
                        currentArrayList.removeAll(currentListData.filter { zpFC -> zpFC.uniqueId == current.uniqueId })
                        uiHandler?.removeData(current)
                        // The server holds one fewer item, so the next page offset drops by one;
                        // for example, 21 after a first page becomes 20.
                        fromIdx -= 1
                    }
                    // With nothing left, paging restarts at 1 before the refresh is requested.
                    if (conversationMap.isEmpty()) {
                        fromIdx = 1
                        uiHandler?.refresh()
                    }
                    uiHandler?.showToast(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Toastmsg_comment_delete_success
                        )
                    )
                }, { e: ZDPortalException ->
                    zdpCommonUtil.checkAndGetErrorMsg(e, R.string.DeskPortal_Toastmsg_comment_delete_failure)
                        ?.also {
                            // checkAndGetErrorMsg may give null, and then no toast is shown.
                            uiHandler?.showToast(it)
                        }
                }, 2), ticketId, id, null
            )
        }
    }

    /**
     * Null for thread and resolution rows, or when no row was recorded.
     */
    private fun getCurrentComment(): TicketCommentEntity? {
        return currentConversationData?.data as? TicketCommentEntity
    }

    private fun getCurrentThread(): TicketThreadEntity? {
        return currentConversationData?.data as? TicketThreadEntity
    }

    /**
     * Reports the thread to the parent as JSON. needRefresh is true only for a row-backed
     * non-draft thread; the list load passes null, so it neither asks for a refresh nor expands
     * the row.
     */
    private fun setFirstThread(thread: TicketThreadEntity, patternData: ZPlatformContentPatternData?) {
        firstThreadSet = true
        val bundle = Bundle()
        bundle.putString("firstThread", gson.toJson(thread))
        bundle.putBoolean("needRefresh", patternData != null && !thread.isDraft)
        navHandler?.setParentResult("firstThread", bundle)
        // Expanding a collapsed row here fetches its body if it was never loaded.
        if (patternData != null && !thread.isShowing) {
            checkAndExpandThread(thread, patternData)
        }
    }

    /**
     * Fills labels and icons by key; other keys are left as given, and the same list is returned.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        for (viewField in items) {
            when (viewField.key) {
                "zpreplylabel" -> viewField.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_reply))
                "zpcommentlabel" -> viewField.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_comment))
                "zpreplyicon" -> viewField.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_reply))
                "zpcommenticon" -> viewField.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_comment))
            }
        }
        return items
    }

    /**
     * Binds one row holding a thread, a comment or the resolution. Per-row values start with
     * outgoing-thread defaults and are overwritten by the matching branch. One loop over the views
     * then applies them and records attachment and loader views by id.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Binding any row means the list holds data, so the error flag that onResultData checks
        // before inserting is reset.
        isErrorShowing = false
        var userImg: Int = R.drawable.zdp_ic_thread_out
        bindAttachmentItems(data, items)
        // Set true only for a collapsed thread, and then it hides zpAttachmentView.
        var isShowing = false
        val replyStatusData: ZPlatformViewData? = items.find { it.key == "zpreplystatus" }
        var direction = "out"
        var channel = ""
        // Key for the attachment and loader maps and for the attachment bridge: thread id, comment
        // id, or ticketId for the resolution.
        var threadId: String = ""
        val commentContent: ZPlatformViewData? = items.find { it.key == "zpcomment" }
        // Shown by default; only the comment and resolution branches give it content.
        commentContent?.hide = false

        var attachments: ArrayList<ASAPAttachment>? = null

        var timeStr: String = ""
        var hasAttach = false
        var userName: String = "  "
        var photoUrl: String? = null

        var showMore: Boolean = false
        val itemData = data.data
        (itemData as? TicketThreadEntity)?.also { thread ->
            threadId = thread.id
            // Kept so sendDraft and edits can find this row by thread id later.
            threadViewDataMap[threadId] = data
            attachments = thread.attachments
            userName = thread.responder.name
            photoUrl = thread.responder.photoURL
            hasAttach = thread.hasAttach()
            channel = thread.channel
            // An expanded thread drops its cached bridge, so the bridge is rebuilt below with the
            // current attachments.
            if (thread.isShowing) {
                attachmentsBridge.remove(data.uniqueId)
            }
            // Case-insensitive; any direction other than IN counts as out.
            direction = if ("IN".equals(thread.direction, true)) {
                "in"
            } else {
                "out"
            }

            // The draft icon takes precedence over direction.
            userImg = if (thread.isDraft) {
                R.drawable.zdp_ic_thread_draft
            } else if ("IN".equals(thread.direction, true)) {
                R.drawable.zdp_ic_thread_in
            } else {
                userImg
            }
            // Drafts get the localized draft suffix after the date.
            timeStr = if (thread.isDraft) {
                val draft = deskCommonUtil.getLocalisedString(context, R.string.DeskPortal_Label_draft_at)
                deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, thread.createdTime)) + draft
            } else {
                deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, thread.createdTime))
            }
            val threadDescView = items.find { it.key == "zpthreadsummary" }
            val threadContentView = items.find { it.key == "zpthreadcontent" }
            // Saved so checkAndExpandThread can toggle these views without rebinding.
            contentViewMap[threadId] = threadContentView
            descViewMap[threadId] = threadDescView
            threadDescView?.setData(thread.summary)
            // The more menu shows only for drafts, and only when no configuration is set or
            // replies are allowed.
            showMore =
                thread.isDraft && (TicketUtil.getInstance().configuration == null || TicketUtil.getInstance().configuration!!.isReplyAllowed)
            replyStatusData?.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_draft))
            // The text is set on every bind, but the status is visible only for drafts.
            replyStatusData?.hide = !thread.isDraft
            // Content is null until fetchThreadContent supplies the full thread, so collapsed list
            // rows get no web view.
            thread.content?.also {
                threadContentView?.webViewDataBridge = ZDPortalWebViewBinder(context, getTicketThreadContent(it), true)
            }
            // A collapsed thread shows the summary; an expanded one shows the web content.
            if (!thread.isShowing) {
                threadDescView?.hide = false
                threadContentView?.hide = true
                isShowing = true
            } else {
                attachments = thread.attachments
                threadDescView?.hide = true
                threadContentView?.hide = false
            }
        }

        // Attachment type passed to the bridge: 4 for threads, 5 for comments and the resolution,
        // matching getAttachmentData.
        var type = 4
        // Threads skip the cast below and keep type 4; anything else is tried as a resolution.
        if (itemData is TicketCommentEntity || itemData is TicketThreadEntity) {
            (itemData as? TicketCommentEntity)?.also { tc ->
                userImg = R.drawable.zdp_ic_thread_comment
                threadId = tc.id
                userName = tc.commenterName
                photoUrl = tc.commenterPhotoURL
                attachments = tc.attachments
                timeStr = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, tc.modifiedTime))
                type = 5
                // Only the commenter's own comments get the more menu, and then only when
                // configuration is null or editing or deleting is allowed.
                showMore = if (tc.commenterId == ZohoDeskPrefUtil.getInstance(context).currentUserID) {
                    (TicketUtil.getInstance().configuration == null || TicketUtil.getInstance().configuration!!.isCommentEditAllowed ||
                            (TicketUtil.getInstance().configuration == null || TicketUtil.getInstance().configuration!!.isCommentDeleteAllowed))
                } else {
                    false
                }
                commentContent?.webViewDataBridge = ZDPortalWebViewBinder(context, tc.content, false)
                hasAttach = !tc.attachments.isNullOrEmpty()
            }
        } else {
            (itemData as? TicketResolution)?.also { resolution ->
                type = 5
                // The resolution row keys its views and bridge by ticketId.
                threadId = ticketId
                // A missing author or time leaves the defaults: a blank name and an empty time.
                resolution.modifiedBy?.also { user ->
                    userName = user.name
                    photoUrl = user.photoURL
                }
                resolution.modifiedTime?.also { time ->
                    timeStr = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, time))
                }
                replyStatusData?.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_resolution))
                replyStatusData?.hide = false
                commentContent?.webViewDataBridge = ZDPortalWebViewBinder(context, resolution.content, false)
            }
        }

        // Size is null when the row has no attachments.
        ZDPAttachmentUtil.getInstance(context).bindAttachmentHolder(items, attachments?.size)

        for (viewField in items) {
            when (viewField.key) {
                "zpcommenticon", "zpthreaddirection" -> {
                    viewField.setImageData(null, deskCommonUtil.getDrawable(context, userImg))
                    if (viewField.key == "zpthreaddirection") {
                        viewField.conditionalValue = direction
                    }
                }
                "zpattachmentseparator" -> {
                    viewField.hide = !hasAttach
                }

                "zpcreatedtimeSeparator" -> {
                    // Hidden only when a configuration exists and disallows the ticket channel;
                    // with no configuration it shows. The channel icon below follows the same
                    // rule.
                    viewField.hide = TicketUtil.getInstance().configuration != null && !TicketUtil.getInstance().configuration!!.isTicketChannelAllowed
                }
                "zpAttachmentView" -> {
                    // Hidden when there are no attachments or the thread is collapsed.
                    viewField.hide = attachments.isNullOrEmpty() || isShowing
                    attachViewMap[threadId] = viewField
                }
                "threadLoader" -> {
                    // Hidden on every bind; checkAndExpandThread shows it while a fetch runs.
                    viewField.hide = true
                    progressViewMap[threadId] = viewField
                }
                "zpmore" -> viewField.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_action_more_hori))
                "zpResolution" -> viewField.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_resolution))
                "zpcreatedtime" -> viewField.setData(timeStr)
                "zpmoreholder" -> viewField.hide = !showMore
                "zpcreatorname" -> viewField.setData(userName)
                "zpchannelicon" -> viewField.setImageData(null, deskCommonUtil.getDrawable(context, TicketUtil.getChannelIcon(channel))).hide = TicketUtil.getInstance().configuration != null && !TicketUtil.getInstance().configuration!!.isTicketChannelAllowed
                "zpAttachmentCollectionView" -> {

                    // One bridge per row id, reused across rebinds until it is removed for an
                    // expanded thread or an edited conversation.
                    if (attachmentsBridge[data.uniqueId] == null) {
                        attachmentsBridge[data.uniqueId] = ZDPortalAttachmentsBridge(
                            context,
                            attachments,
                            ticketId,
                            threadId,
                            type,
                            NoOpAction
                        )
                    }
                    viewField.setListDataBridge(attachmentsBridge[data.uniqueId])
                    viewField.hide = false
                }
                "zpattachment" -> {
                    // Shown only when the row reports attachments.
                    viewField.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_attach)).hide = !hasAttach
                }
                "zpUserImage" -> viewField.setImageData(deskCommonUtil.getPlaceHolderText(userName), null, photoUrl)
            }
        }
        return items
    }

    /**
     * The unchecked cast throws for null or other data, so every action reaching here must carry a
     * content row, which becomes the target of later results.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        currentConversationData = data as ZPlatformContentPatternData
        when (actionKey) {
            "onThreadMoreClick", "onCommentMoreClick" -> {
                // The menu result comes back to onResultData under the same action key; the menu
                // items come from getBundle.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
            "setThreadContent" -> {
                // Loads or toggles the tapped thread; other row types are ignored.
                getCurrentThread()?.also {
                    checkAndExpandThread(it, data)
                }
            }
        }

    }

    /**
     * Dispatches menu, alert and editor results. Menu results open the next screen with the chosen
     * action as the request key, so that screen's result comes back here under that key.
     */
    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        when (requestKey) {
            "onCommentMoreClick" -> {
                val selAction = bundle?.getString("selectedMenu")
                if (selAction == "commentEdit") {
                    fieldAction = selAction

                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().passOn()
                            .setRequestKey(selAction)
                            .add()
                            .setNavigationKey("ticketCommentEditorScreen")
                            .passData(getBundle(selAction))
                            .build()
                    )
                } else if (selAction == "commentDelete") {
                    fieldAction = selAction

                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().passOn()
                            .setRequestKey(selAction)
                            .add()
                            .setNavigationKey("asapAlertDialogScreen")
                            .passData(getBundle(selAction))
                            .build()
                    )
                }
            }
            "onThreadMoreClick" -> {
                // editDraft opens the reply editor; sendDraft posts the draft at once.
                val selAction = bundle?.getString("selectedMenu")
                if (selAction == "editDraft") {
                    fieldAction = selAction

                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().passOn()
                            .setRequestKey(selAction)
                            .add()
                            .setNavigationKey("ticketReplyEditorScreen")
                            .passData(getBundle(selAction))
                            .build()
                    )
                } else if (selAction == "sendDraft") {
                    checkAndSendDraft()
                }
            }
            "commentDelete" -> {
                // Deletion happens only when the alert reports the OK choice.
                val selAction = bundle?.getString("alertRes")
                if (selAction == "zdp_alert_ok") {
                    deleteComment()
                }
            }
            "ticketResolution", "commentEdit", "editDraft" -> {
                // addEditRes is present only after a save; other results are ignored.
                if (bundle?.getString("addEditRes") != null) {
                    // convType 0 is a thread and 1, the default, a comment; eventType 1 replaces
                    // an edited item, and any other value adds a new one.
                    val convType = bundle.getInt("convType", 1)
                    val actionType = bundle.getInt("eventType", 0)
                    val convDataStr = bundle.getString("conversation", "")
                    val pos = if (ticketRes != null) 1 else 0
                    if (convType == 0) {
                        val thread = gson.fromJson(convDataStr, TicketThreadEntity::class.java) as TicketThreadEntity
                        // Marked collapsed so setFirstThread below expands it.
                        thread.type = "thread"
                        thread.isShowing = false
                        // For an edit, the old row and its attachment bridge are removed before
                        // the new row is inserted.
                        if (actionType == 1) {
                            attachmentsBridge.remove(thread.id)
                            var viewDataUpdated = false
                            currentConversationData?.also {
                                val currentArrayList = currentListData
                                currentArrayList.removeAll(currentListData.filter { zpFC -> zpFC.uniqueId == it.uniqueId })
                                uiHandler?.let { handler ->
                                    handler.removeData(it)
                                    viewDataUpdated = true
                                }
                            }
                            // Fallback when there is no current row or no uiHandler: the row is
                            // found by thread id.
                            if (!viewDataUpdated) {
                                threadViewDataMap[thread.id]?.also {
                                    val currentArrayList = currentListData
                                    currentArrayList.removeAll(currentListData.filter { zpFC -> zpFC.uniqueId == it.uniqueId })
                                    uiHandler?.removeData(it)
                                }
                            }
                        }
                        // A visible error view is cleared before the row is inserted.
                        if (isErrorShowing) {
                            uiHandler?.clearData()
                        }
                        val patternData = ZPlatformContentPatternData(thread.id, thread, "threadHolder")
                        currentListData.add(pos, patternData)
                        uiHandler?.insertData(patternData, pos)
                        uiHandler?.scrollToPosition(pos, true)
                        // Only an added thread grows the server count; an edit replaces one, so
                        // fromIdx stays. Example: 21 after one page becomes 22 after a new thread.
                        if (actionType != 1) fromIdx += 1

                        setFirstThread(thread, patternData)

                    } else if (convType == 1) {
                        val comment = gson.fromJson(convDataStr, TicketCommentEntity::class.java) as TicketCommentEntity
                        comment.type = "comment"
                        // Edited comments are updated in place by id, so their position and
                        // fromIdx stay the same.
                        if (actionType == 1) {
                            attachmentsBridge.remove(comment.id)
                            uiHandler?.updateData(ZPlatformContentPatternData(comment.id, comment, "commentHolder"))
                        } else {
                            if (isErrorShowing) {
                                uiHandler?.clearData()
                            }
                            val patternData = ZPlatformContentPatternData(comment.id, comment, "commentHolder")
                            currentListData.add(pos, patternData)
                            uiHandler?.insertData(patternData, pos)
                            uiHandler?.scrollToPosition(pos, true)
                            fromIdx += 1
                        }
                    }
                }
            }
            "contactsDataToConversation" -> {
                // Replaces the contacts used for later editor bundles.
                bundle?.getString("contactsData")?.also {
                    secondaryContacts.clear()
                    secondaryContacts.addAll(gson.fromJson<Collection<ASAPContact>>(it, object : TypeToken<ArrayList<ASAPContact>>() {}.type))
                }
            }
        }
    }

    /**
     * Builds one entry per attachment of a thread (type 4) or comment (type 5), keyed by ticketId
     * and the item id; the resolution and other rows give an empty list.
     */
    override fun getAttachmentData(patternData: ZPlatformContentPatternData): ArrayList<ZDPortalAttachmentData> {
        val filteredList = ArrayList<ZDPortalAttachmentData>()

        var id = ""
        var type: Int = 4
        var attachmentList: List<ASAPAttachment>? = null
        val thread = patternData.data as? TicketThreadEntity
        if (thread != null) {
            type = 4
            id = thread.id
            attachmentList = thread.attachments
        }
        val comment = patternData.data as? TicketCommentEntity
        if (comment != null) {
            type = 5
            id = comment.id
            attachmentList = comment.attachments
        }
        attachmentList?.forEach { att ->
            val zdpData = ZDPortalAttachmentData()
            zdpData.attachment = att
            zdpData.attachId = ticketId
            zdpData.attachId2 = id
            zdpData.type = type
            filteredList.add(zdpData)
        }
        return filteredList
    }

    /**
     * Starts from the base bundle, but the editor cases replace it entirely with the reply editor
     * data.
     */
    override fun getBundle(actionKey: String): Bundle {
        var bundle = super.getBundle(actionKey)
        when (actionKey) {
            "onThreadMoreClick" -> {
                // The thread menu always holds edit draft and send; bindListItem shows the more
                // holder only for drafts.
                val menuData = arrayListOf(
                    ZDPActionField(
                        "editDraft",
                        R.drawable.zdp_ic_action_edit,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Options_edit_draft)
                    ),
                    ZDPActionField(
                        "sendDraft",
                        R.drawable.zdp_ic_action_send,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Options_send)
                    )
                )
                bundle.putString("menuData", gson.toJson(menuData))
            }
            "onCommentMoreClick" -> {
                // Each item is added when configuration is null or allows it, so the menu can be
                // empty.
                val menuData = arrayListOf<ZDPActionField>()
                if (TicketUtil.getInstance().configuration == null || TicketUtil.getInstance().configuration!!.isCommentEditAllowed) {
                    menuData.add(
                        ZDPActionField("commentEdit", R.drawable.zdp_ic_action_edit, deskCommonUtil.getString(context, R.string.DeskPortal_Options_edit))
                    )
                }
                if (TicketUtil.getInstance().configuration == null || TicketUtil.getInstance().configuration!!.isCommentDeleteAllowed) {
                    menuData.add(
                        ZDPActionField("commentDelete", R.drawable.zdp_ic_action_delete, deskCommonUtil.getString(context, R.string.DeskPortal_Options_delete))
                    )
                }
                bundle.putString("menuData", gson.toJson(menuData))
            }
            "editDraft", "commentEdit" -> {
                // Passes both the current thread and comment; the one not matching the row type is
                // null.
                bundle = TicketBinderUtil.getInstance(context).passDataToTicketReply(
                    actionKey,
                    ticketId,
                    getCurrentThread(),
                    getCurrentComment(),
                    isCCEnabled,
                    secondaryContacts,
                    ticketChannel
                )
            }
            "commentDelete" -> {
                bundle.putString(
                    "alertMsg",
                    deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Label_delete_ticket_hint)
                )
            }
        }
        return bundle
    }

    /**
     * Returns the cached list when init is false and the list is non-empty. Otherwise it fetches,
     * but with init true only if the last response reported more items. A fetch at fromIdx 1 may
     * first show database items, then requests 20 items starting at fromIdx.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        loadKey: String?,
        init: Boolean
    ) {
        // Saved so thread fetch failures report through the same handler.
        this.onFailState = onFail
        if (init || currentListData.isEmpty()) {
            if (!init || isLoadMoreAvailable) {
                // Shared by the database pass and the server callback, which withInDB tells apart;
                // only server pages advance fromIdx and report the first thread.
                val onLoaded: (List<ConversationEntity>, Boolean, Boolean) -> Unit = { list, loadMoreAvailable, withInDB ->
                    val dataList = arrayListOf<ZPlatformContentPatternData>()
                    val isFirstPage = this.fromIdx == 1
                    this.isLoadMoreAvailable = loadMoreAvailable
                    if (this.fromIdx == 1 && ticketRes != null) {
                        // The resolution row heads the first page, for database and server results
                        // alike.
                        val resData = ZPlatformContentPatternData(
                            ticketId,
                            ticketRes,
                            "resolutionHolder"
                        )
                        dataList.add(resData)
                    }
                    if (!withInDB) {
                        // Advances by the page size, not by the number returned: 1, 21, 41.
                        fromIdx += 20
                    }
                    list.forEach { conv ->
                        if (conv.type == "thread") {
                            (conv as? TicketThreadEntity)?.also { thread ->

                                // Feedback threads are skipped when the configuration does not allow them
                                if (thread.channel == "FEEDBACK" && TicketUtil.getInstance().configuration != null &&
                                    !TicketUtil.getInstance().configuration!!.isHappinessThreadAllowed) {
                                } else {
                                    val convData = ZPlatformContentPatternData(thread.id, thread)

                                    convData.patternKey = "threadHolder"
                                    // Only the first server thread counts; database rows never set
                                    // it.
                                    if (!firstThreadSet && !withInDB) {
                                        setFirstThread(thread, null)
                                        firstThreadData = convData
                                    }
                                    conversationMap[thread.id] = thread
                                    dataList.add(convData)
                                }
                            }
                        } else if (conv.type == "comment") {
                            (conv as? TicketCommentEntity)?.also { comment ->
                                conversationMap[comment.id] = comment
                                val convData = ZPlatformContentPatternData(comment.id, comment)
                                convData.patternKey = "commentHolder"
                                dataList.add(convData)
                            }
                        }
                    }
                    if (dataList.isNotEmpty()) {
                        // The first server page replaces the list, including rows shown from the
                        // database. Later pages and database rows are appended.
                        if (!withInDB && isFirstPage) {
                            currentListData.clear()
                        }
                        currentListData.addAll(dataList)
                        onListSuccess(dataList)
                    } else {
                        // For an empty result, the no-conversation image and text are set, the
                        // empty list is handed on, then error 104 is reported through
                        // checkDataAndInvokeOnFail.
                        noDataErrorImg = R.drawable.zdp_ic_no_comments
                        noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_conversation_header
                        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_conversation_desc)
                        onListSuccess(dataList)
                        val error = ZDPortalException(104, "No data")
                        checkDataAndInvokeOnFail(onFail, error)
                    }
                }
                // Failures set the same no-conversation resources before reporting.
                val onFailure: (ZDPortalException) -> Unit = { error ->
                    this.noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_conversation_header
                    this.noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_conversation_desc)
                    noDataErrorImg = R.drawable.zdp_ic_no_comments
                    noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                    checkDataAndInvokeOnFail(onFail, error)
                }

                // On the first page, show the locally stored threads and comments merged by time
                if (this.fromIdx == 1) {
                    val existingList = ArrayList<ConversationEntity>()
                    val threadList = apiRepository.ticketsDatabase.ticketThreadDAO().getTicketThreads(ticketId)
                    val commentList = apiRepository.ticketsDatabase.ticketCommentDAO().getTicketComments(ticketId)
                    // j walks commentList once, so both lists must be newest first; a comment
                    // later than a thread goes before it. Example: threads at 10 and 5 with
                    // comments at 12, 7 and 3 give 12, 10, 7, 5, 3.
                    var j = 0
                    threadList.forEach { thread ->
                        val threadTime = DeskCommonUtil.convertTimeToLong(thread.createdTime)
                        for (i in j until commentList.size) {
                            val comment = commentList[i]
                            val commentTime = DeskCommonUtil.convertTimeToLong(
                                if (TextUtils.isEmpty(comment.modifiedTime)) {
                                    comment.commentedTime
                                } else {
                                    comment.modifiedTime
                                }
                            )
                            if (commentTime > threadTime) {
                                existingList.add(comment)
                                j++
                            } else {
                                break
                            }
                        }
                        existingList.add(thread)
                    }
                    // Comments older than every thread go last.
                    for (i in j until commentList.size) {
                        val comment = commentList[i]
                        existingList.add(comment)
                    }
                    // With no stored items nothing is shown here, and the server reply fills the
                    // list.
                    if (existingList.isNotEmpty()) {
                        onLoaded(existingList, false, true)
                    }
                }

                // from and limit match fromIdx and the 20-item step in onLoaded.
                val params = hashMapOf<String, String>()
                params["from"] = fromIdx.toString()
                params["limit"] = "20"
                ZDPortalTicketsAPI.getTicketConversation(
                    ConversationCallback(
                        apiRepository, ticketId, fromIdx, onLoaded, onFailure
                    ), ticketId, params, true
                )
            }
        } else {
            // Cached rows are returned without a request.
            onListSuccess(currentListData)
        }
    }

    /**
     * Returns true unconditionally.
     */
    override fun isItemCacheNeeded() = true
}
