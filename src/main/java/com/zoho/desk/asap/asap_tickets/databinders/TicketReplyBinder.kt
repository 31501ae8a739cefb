/*
 * Runs the form for writing a new reply or comment on a support ticket, or editing one, on top of
 * the shared reply base binder. initialize reads the ticket id, the conversation JSON, the CC
 * contacts and the channel from the Bundle. conversationType 0 selects thread (reply) mode and any
 * other value selects comment mode, while eventType 1 marks an edit. getZPlatformEditListData then
 * builds the fields and prefills the text, fetching the thread first when its content is missing.
 * On send, sendAction may update the ticket's CC contacts before continuing, and triggerSendAPI
 * builds the body and picks add or update. The isSaveAsDraft flag, set from the more-menu result,
 * changes the request, the toasts and whether contacts are sent.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketCommentHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketDetailsListener
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.repositorys.ThreadDetailsHandler
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalReplyBaseBinder
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.util.ArrayList
import java.util.HashMap

open class TicketReplyBinder(c: Context): ZDPortalReplyBaseBinder(c) {

    /**
     * Read from the "ticketId" extra; every API call in this class targets this ticket.
     */
    private var mTicketId: String? = null
    /**
     * Id of the thread being replied to or edited; the value "firstThread" stops
     * getZPlatformEditListData from fetching the thread.
     */
    private var mThreadId: String? = null
    /**
     * Set only when an existing comment is being edited; a non-null value makes triggerSendAPI
     * update that comment instead of adding a new one.
     */
    private var mCommentId: String? = null
    /**
     * Thread parsed from the "conversation" extra in thread mode; it stays null in comment mode.
     */
    private var threadResponse: TicketThreadEntity? = null
    /**
     * Together with the CC preference and thread mode, this decides whether the CC chip field is
     * added to the form.
     */
    private var isCCEnabled = false
    /**
     * A value of "Forums" turns off attachments and suppresses quoting, unless the thread is being
     * edited.
     */
    private var ticketChannel: String? = null
    /**
     * True when the thread being edited is itself a draft; sending then updates that thread
     * instead of adding one, and the toasts change.
     */
    private var isDraft = false
    var c: Context = c
    /**
     * Used to fetch a thread and handed to the thread and comment handlers.
     */
    private var apiRepository: TicketsAPIRepo =
        TicketUtil.getInstance().getAPIRepoInstance(c)

    /**
     * This same list object goes to chipListBinder at construction, and initialize refills it in
     * place from "contactsData".
     */
    private var currentContacts: ArrayList<ASAPContact> = ArrayList()

    private var currentContactIds: ArrayList<String> = ArrayList()

    /**
     * When the binder reports an entry as not valid, the CC field shows the invalid-email error; a
     * valid entry clears it. Its contactsChanged and contacts values drive sendAction and
     * getResultBundle.
     */
    private var chipListBinder = CCChipListBinder(c,
        currentContacts,
        true) { isValid ->
        enableDisableError(
            ccId,
            deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_invalid_email),
            !isValid
        )
    }

    /** The reply or comment goes as a draft (picked from the more menu). */
    private var isSaveAsDraft = false

    /** The top bar's count of attachments. */
    private var attachmentCountView: ZPlatformViewData? = null

    /**
     * These start as the new-reply values; initialize switches them for edits and comments, and
     * they tag the submit and cancel events.
     */
    private var eventsScreenName = ZDeskEvents.ScreenName.TICKET_REPLY
    private var eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_REPLY

    /**
     * Chooses the text that prefills the editor; from receives eventType. Text already typed
     * always wins. Content that is null or blank after trimming characters up to ' ' gives "".
     * With from 1 (edit), the raw content comes back. In any other non-Forums case the content is
     * wrapped in a blockquote, and only from 0 with a sender email adds a header line. Example:
     * channel "Email", from 0, fromEmail "a@b", content "Hi" gives the blockquote, then "---- On
     * <date> a@b wrote ----", then "Hi</blockquote>".
     */
    private fun getThreadContentToLoad(threadResponse: TicketThreadEntity, from: Int): String {
        var content = typedContent as String?
        if (content != null) {
            return content
        }
        if(threadResponse.content == null){
            return ""
        }
        val text = threadResponse.content.trim { it <= ' ' }.toString()
        if (!TextUtils.isEmpty(text)) {
            // On Forums tickets a reply quotes nothing and gets "", but editing still loads the
            // content.
            if (ticketChannel != "Forums" || from == 1) {
                if (from == 1) {
                    content = threadResponse.content
                } else {
                    val emailFrom: String? = if (threadResponse.fromEmail != null) threadResponse.fromEmail else null
                    content = "<br /><br /><blockquote style=\"border-left: 1px dotted rgb(229, 229, 229); margin-left: 5px; padding-left: 5px\">"
                    if (threadResponse.fromEmail != null && from == 0 && emailFrom != null) {
                        content = "<br /><br /><blockquote style=\"border-left: 1px dotted rgb(229, 229, 229); margin-left: 5px; padding-left: 5px\"><br />----&nbsp On &nbsp" + deskCommonUtil.getFullDisplayDate(c, deskCommonUtil.getDisplayTime(c, threadResponse.createdTime)) + "&nbsp" + emailFrom + "&nbsp wrote &nbsp----<br /><br />"
                    }
                    // Appends the untrimmed content; the trimmed copy only served the emptiness
                    // check.
                    content += threadResponse.content + "</blockquote>"
                }
                return content
            }
        }
        return ""
    }

    /**
     * isErrorEnabled is read after the base sendAction has run. When it is false, the loader shows
     * and the send goes on through checkForContentTagRemoval.
     */
    override fun sendAction() {
        super.sendAction()
        if (!isErrorEnabled) {
            showLoader()
            // Changed CC contacts go to the ticket as "secondaryContacts" before the reply; drafts
            // never change the CC list.
            if (chipListBinder.contactsChanged && !isSaveAsDraft) {
                val data = HashMap<String, Any>()
                val contactList = chipListBinder.contacts
                val contactIds = ArrayList<Any?>()
                contactList.forEach { contact ->
                    contactIds.add(contact.id)
                }
                data["secondaryContacts"] = contactIds
                // Both the success and the failure callbacks continue the send, so a failed
                // contact update does not block the reply.
                ZDPortalTicketsAPI.updateTicket(
                    TicketDetailsListener(
                        { checkForContentTagRemoval() },
                        { checkForContentTagRemoval() }),
                    mTicketId,
                    data,
                    null
                )
            } else {
                checkForContentTagRemoval()
            }
        } else {
            // Clearing the flag stops a draft request that was stopped by an error from turning a
            // later plain send into a draft.
            isSaveAsDraft = false
        }
    }

    /**
     * Adds the description Textarea last, so the CC chip field, when present, comes first. Each
     * branch of getZPlatformEditListData reaches this exactly once.
     */
    private fun triggerSuccess(
        editItems: ArrayList<ZPlatformContentPatternData>,
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit
    ) {
        editItems.add(
            ZPlatformContentPatternData(
                descId,
                typedContent as String?,
                "Textarea"
            )
        )
        onSuccess(editItems)
    }

    /**
     * Fills the CC row: the edit field gets chipListBinder as its data bridge, and the label and
     * info icon get their text and tooltip.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: java.util.ArrayList<ZPlatformViewData>,
    ): java.util.ArrayList<ZPlatformViewData> {
        super.bindListItem(data, items)
        items.forEach { viewData->
            when(viewData.key){
                "zpeditfield" -> {
                    viewData.setListDataBridge(chipListBinder)
                }
                "zplabel" -> {
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ccs))
                }
                "zpinfoIcon" -> {
                    viewData.setHide(false)
                    viewData.setData(null, deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toast_cc_tooltip))
                    viewData.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_info))
                }
            }
        }
        return items
    }

    /**
     * onFail is never called here; every path ends in triggerSuccess.
     */
    override fun getZPlatformEditListData(onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit) {
        val editItems = ArrayList<ZPlatformContentPatternData>()
        if (prefUtil.isCCTicketsEnabled && conversationType == 0
            && isCCEnabled) {
            editItems.add(
                ZPlatformContentPatternData(
                    ccId,
                    null,
                    "ChipForEmail"
                )
            )
        }

        // In comment mode, or when no thread was passed, the description keeps whatever
        // typedContent already holds.
        if(threadResponse == null){
            triggerSuccess(editItems, onSuccess)
            return
        }

        // A thread passed without content is fetched from the server before the text is prefilled.
        if(mThreadId != "firstThread" && threadResponse?.content == null) {
            apiRepository.fetchTicketThread(
                mTicketId ?: "-1",
                mThreadId ?: "-1",
                {entity ->
                    typedContent = getThreadContentToLoad(entity, eventType)
                    // When editing, the fetched thread's attachments are loaded, so the top bar
                    // count is refreshed here as well.
                    if(eventType == 1){
                        entity.attachments?.let { setAttachments(it, mTicketId!!,mThreadId, 4) }
                    }
                    // attachmentCountView is set only after bindTopNavigation has run; if it is
                    // still null, the refresh is skipped.
                    val topBar = attachmentCountView
                    topBar?.apply {
                        setHide(uploadedAttachment.size <= 0)
                        setData(String.format("%s", uploadedAttachment.size))
                        uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar,this)
                    }
                    triggerSuccess(editItems, onSuccess)
                },{
                    // If the fetch fails, the form still appears, without quoted content.
                    triggerSuccess(editItems, onSuccess)
                })
        } else {
            // The early return above means threadResponse is not null here.
            typedContent = getThreadContentToLoad(threadResponse!!, eventType)
            triggerSuccess(editItems, onSuccess)
        }

    }

    override fun initialize(
        viewData: Bundle?,
        onSuccess: () -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(viewData, onSuccess, onFail, editListUIHandler, navigationHandler)
        // The Bundle is read only on first creation, so values restored with saved state are not
        // overwritten.
        if (uiHandler?.getSavedInstanceState() == null) {
            mTicketId = viewData?.getString("ticketId")
            if (conversationType == 0) {
                setMaxLength(16000000)
                threadResponse = gson.fromJson(
                    viewData?.getString("conversation"),
                    TicketThreadEntity::class.java
                )
                mThreadId = threadResponse?.id
                // A missing draft flag counts as not a draft.
                isDraft = threadResponse?.isDraft == true
                viewData?.let {
                    isCCEnabled = it.getBoolean("isCCEnabled")
                }
                viewData?.let {
                    it.getString("contactsData")?.let { contacts ->
                        currentContacts.clear()
                        currentContacts.addAll(
                            gson.fromJson(
                                contacts, object : TypeToken<List<ASAPContact>>() {}.type
                            )
                        )
                        // Ids are appended without clearing the list first.
                        currentContacts.forEach {
                            currentContactIds.add(it.id)
                        }
                    }
                }
                // Editing a reply loads the thread's existing attachments with kind 4; comments
                // pass 5 below.
                if (eventType == 1) {
                    threadResponse?.attachments?.let {
                        setAttachments(it, mTicketId!!, mThreadId, 4)
                    }
                    eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_REPLY_EDIT
                }
                // Defaults to "", so attachments stay allowed when no channel is given.
                ticketChannel = viewData?.getString("ticketChannel","")
                setHasAttachPerm(ticketChannel != "Forums")
            } else {
                setMaxLength(30000)
                if (eventType == 1) {
                    val comment: TicketCommentEntity? = gson.fromJson(
                        viewData?.getString("conversation"),
                        TicketCommentEntity::class.java
                    )
                    mCommentId = comment?.id
                    typedContent = comment?.content
                    comment?.attachments?.let {
                        setAttachments(
                            it,
                            mTicketId!!,
                            mCommentId,
                            5
                        )
                    }
                    eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_COMMENT_EDIT
                } else {
                    eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_COMMENT
                }
                eventsScreenName = ZDeskEvents.ScreenName.TICKET_COMMENT
            }
        }
        // Runs on restore too; all three segments are redrawn with the current state.
        onSuccess()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Keeps a reference to the count view for later refreshes. The count shows as plain text, so 3
     * attachments give "3", and it is hidden at 0.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        super.bindTopNavigation(items)
        items.forEach {
            when (it.key) {
                "zpattachmentcount" -> {
                    attachmentCountView = it
                    it.setHide(uploadedAttachment.size <= 0)
                    it.setData(String.format("%s", uploadedAttachment.size))
                }
                "zpsend" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_send))
            }
        }
        return items
    }

    /** Sends what the form holds, as a draft when isSaveAsDraft is set. */
    private fun checkAttachmentsAndSend() = sendAction()

    /**
     * "onMoreClick" opens the menu built by getBundle; the choice returns to onResultData under
     * the same request key.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "onMoreClick") {
            navHandler?.startNavigation(
                ZPlatformNavigationData.invoke()
                    .setRequestKey(actionKey)
                    .passData(getBundle(actionKey))
                    .build()
            )
        }
    }

    /**
     * True when any text is typed or any attachment is uploaded; a null typedContent counts as
     * empty.
     */
    override fun needToShowAlert() =
        !TextUtils.isEmpty(typedContent?.toString()) || uploadedAttachment.size != 0

    /**
     * The cancel event is logged only when there is unsaved content, as a reply or comment cancel
     * depending on mode; the base class then handles the back press.
     */
    override fun onBackKeyPressed() {
        if (needToShowAlert())
            triggerAnEvent(
                eventsScreenName,
                ZDeskEvents.Event.CLICK,
                eventsSourceName,
                if (conversationType == 0) ZDeskEvents.ActionName.TICKET_REPLY_CANCEL else ZDeskEvents.ActionName.TICKET_COMMENT_CANCEL,
                null,
                null
            )
        super.onBackKeyPressed()
    }

    /**
     * Only the "saveAsDraft" menu choice does anything: it sets the draft flag and starts the
     * normal send.
     */
    override fun onResultData(
        requestKey: String,
        navigationResultData: Bundle?
    ) {
        super.onResultData(requestKey, navigationResultData)
        if (requestKey == "onMoreClick") {
            if (navigationResultData?.getString("selectedMenu") == "saveAsDraft") {
                isSaveAsDraft = true
                checkAttachmentsAndSend()
            }
        }
    }

    /**
     * Both modes share the failure handler. A network error message takes priority, then the
     * draft-specific messages, then the base failure message. It also resets the loading and draft
     * flags and redraws the top bar.
     */
    override fun triggerSendAPI() {
        val failureHandler = { exception: ZDPortalException ->
            val errorToDisplay =
                ZDPCommonUtil.getInstance(context).checkForNetworkErrorMessage(exception)
                    ?: if (isSaveAsDraft) {
                        deskCommonUtil.getString(
                            context,
                            if (isDraft) R.string.DeskPortal_Toastmsg_draft_updated_failed else R.string.DeskPortal_Toastmsg_draft_added_failed
                        )
                    } else getFailedToastMsg()
            uiHandler?.showToast(errorToDisplay)
            isdataloading = false
            isSaveAsDraft = false
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            hideLoader()
        }

        val postBodyParams =
            deskCommonUtil.formDataObjectForTicket(
                typedContent,
                isSaveAsDraft,
                attachmentResponse,
                conversationType
            )
        // Each id in toDelete is passed to deleteAttachments before the post request is made.
        toDelete.forEach { deletedId ->
            deleteAttachments(deletedId)
        }
        val attachmentIds = ArrayList<Any?>()
        uploadedAttachment.values.forEach { attachment ->
            attachmentIds.add(attachment.responseId)
        }
        // The attachment ids go under "uploads" for threads and under "attachmentIds" for
        // comments.
        if (conversationType == 0) {
            postBodyParams["uploads"] = attachmentIds
            // Only an existing draft thread is updated; otherwise a new thread is added
            val threadId = if (isDraft) mThreadId else null
            val threadHandler = ThreadDetailsHandler(
                apiRepository, threadId, mTicketId, { entity->
                    val successToastMsg = if(isSaveAsDraft){
                        deskCommonUtil.getString(context, if (isDraft) R.string.DeskPortal_Toastmsg_draft_update_success else R.string.DeskPortal_MyTicket_Toastmsg_draft_added_success)
                    }else if(!isDraft){
                        getSuccessToastMsg()
                    }else{
                        deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_reply_added_success)
                    }

                    uiHandler?.showToast(successToastMsg)
                    triggerAnEvent(
                       eventsScreenName,
                        ZDeskEvents.Event.CLICK,
                        eventsSourceName,
                        ZDeskEvents.ActionName.TICKET_REPLY_SUBMIT,
                        null,
                        null
                    )
                    // The created or updated entity goes back to the caller, and the form closes.
                    setResultAndFinishForm(getResultBundle(entity))
                }, failureHandler
            )
            if (threadId != null) {
                ZDPortalTicketsAPI.updateThread(threadHandler, mTicketId, threadId, postBodyParams, null)
            } else {
                ZDPortalTicketsAPI.addThread(threadHandler, mTicketId, postBodyParams, null)
            }
        } else {
            postBodyParams["attachmentIds"] = attachmentIds
            // The local copy gives a stable non-null check for the branch below.
            val commentId = mCommentId
            val commentHandler = TicketCommentHandler(
                apiRepository, mTicketId, { entity ->
                    uiHandler?.showToast(getSuccessToastMsg())
                    triggerAnEvent(
                       eventsScreenName,
                        ZDeskEvents.Event.CLICK,
                        eventsSourceName,
                        ZDeskEvents.ActionName.TICKET_COMMENT_SUBMIT,
                        null,
                        null
                    )
                    setResultAndFinishForm(getResultBundle(entity))
                }, failureHandler
            )
            if (commentId != null) {
                ZDPortalTicketsAPI.updateComment(commentHandler, mTicketId, commentId, postBodyParams, null, true)
            } else {
                ZDPortalTicketsAPI.addComment(commentHandler, mTicketId, postBodyParams, null, true)
            }
        }
    }

    /**
     * The more menu contains a single "saveAsDraft" entry, stored as JSON under "menuData";
     * onResultData checks this key.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        if (actionKey == "onMoreClick") {
            val string = gson.toJson(
                arrayListOf(
                    ZDPActionField(
                        "saveAsDraft",
                        R.drawable.zdp_ic_draft,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Options_save_as_draft)
                    )
                )
            )
            bundle.putString("menuData", string)
        }
        return bundle
    }

    /**
     * The changed CC list goes back to the caller only under the same condition that sent it in
     * sendAction.
     */
    override fun getResultBundle(convData: Any): Bundle {
        val bundle = super.getResultBundle(convData)
        if (chipListBinder.contactsChanged && !isSaveAsDraft) {
            bundle.putString("contactsData", gson.toJson(chipListBinder.contacts))
        }
        return bundle
    }

    /**
     * The base delete runs first, then the attachment is deleted through the tickets API.
     */
    override fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        id: String?,
        headers: HashMap<String, String>?
    ) {
        super.deleteFromServer(callback, id, headers)
        ZDPortalTicketsAPI.deleteAttachment(callback, id, headers)
    }

    /**
     * Uploads go straight to the tickets API without calling the base method.
     */
    override fun uploadToServer(
        callback: ZDPortalCallback.UploadAttachmentCallback,
        file: File?,
        headers: HashMap<String, String>?
    ) {
        ZDPortalTicketsAPI.uploadAttachment(callback, file, headers)
    }
}
