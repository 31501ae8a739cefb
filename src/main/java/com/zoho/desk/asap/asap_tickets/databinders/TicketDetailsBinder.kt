/*
 * Runs a ticket detail screen. `initialize` reads the ticket id, number, channel and preview flags
 * from the bundle. The first header request loads the ticket, then starts async fetches of fields,
 * form sections, secondary contacts and resolution on one shared dispatcher group. That group's
 * notify callback works out the open and closed status names and the closed and on-hold flags,
 * then delivers the header. The view pager gets a conversation page and, when configuration
 * permits, a properties page, each fed with JSON copies of the current state. Actions open the
 * reply, edit or close-confirmation screens, and their results update the cached ticket, contacts,
 * status and first thread, which are passed on to child screens through `setResult`.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketResolution
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.GuestTicketCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Binds ticket details under the tickets module id. One instance holds the state shared by the
 * header, pager, bottom bar and result handling, so every step reads and writes the same fields.
 */
class TicketDetailsBinder(context: Context) :
    ZDPortalDetailsBinder(context, ZDPCommonConstants.TICKETS_ID) {

    private var apiRepository: TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(context)
    private val ticketUtil = TicketUtil.getInstance()
    /**
     * Cached ticket. While it is non-null, `getZPlatformHeaderData` reuses it instead of fetching
     * again. An edit-properties result replaces it, and a status change rewrites its status.
     */
    private var ticketResponse: Ticket? = null
    /**
     * Cleared and refilled in place by the contact fetch and by reply results, then serialized
     * into each bundle handed to child screens.
     */
    private var secondaryContacts = ArrayList<ASAPContact>()
    /**
     * Set in the notify callback from the status mapping, and later flipped only by
     * `updateTheStatusToProperties`.
     */
    private var isClosed: Boolean = false
    private var hasBluePrint: Boolean = false
    /**
     * One group for every async fetch started from `onTicketFetchSucc` and
     * `checkAndFetchContacts`. Each enter is matched by exactly one leave on both the success and
     * the failure path. Otherwise notify would never fire and the header would never be delivered.
     */
    private var dispatcherGrp = ASAPDispatcherGroup()
    /**
     * Starting at -1 hides both the conversation and the property bottom holders until
     * `onPageSelected` reports a page.
     */
    private var currentPage = -1 // 0 -> Conversation 1-> properties
    private var ticketRes: TicketResolution? = null
    private var isOnHold: Boolean = false
    /**
     * Becomes true only when a form section holds a secondaryContacts field that is not read-only.
     * Nothing here resets it to false.
     */
    private var canEnableCC: Boolean = false
    /**
     * The status names taken from the first mapping whose value is closed or open. Each is filled
     * at most once and then used when the closed state flips.
     */
    private var closedStatus: String? = null
    private var openStatus: String? = null
    private var ticketNumber: String? = null
    /**
     * Set from the "firstThread" result. When it is a draft, reply means editing that draft.
     */
    private var firstThread: TicketThreadEntity? = null
    /**
     * Captured while the bottom bar is bound, so `checkAndChangeOption` can swap its icon later.
     * It stays null until the bottom bar has been bound.
     */
    private var replyIconData : ZPlatformViewData?= null
    /**
     * Captured in `bindItems` so an edit-properties result can update the priority label in place.
     */
    private var priorityView : ZPlatformViewData?=null
    private var ticketChannel: String? =null
    private var isTicketPreview:Boolean =false
    private var isDeptClosed:Boolean =false
    private var isLayoutClosed:Boolean =false
    /**
     * Keyed by field id. An empty map is what triggers a fetch in `onTicketFetchSucc`.
     */
    private var ticketFieldsList: LinkedHashMap<String, TicketField> = LinkedHashMap()
    private var ticketSectionsList : ArrayList<TicketSection> ?= null
    private var ticketId:String?=null

    /**
     * Reports success at once and renders the top bar, bottom bar and container. The ticket itself
     * is loaded later, when the header data is requested.
     */
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        needToPassDataOnBackPress = true
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        onSuccess()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        ticketId = bundle?.getString("ticketId")
        ticketNumber = bundle?.getString("ticketNumber")
        ticketChannel = bundle?.getString("ticketChannel")
        // A ticket number of 1024 gives the title "1024#". Without a number the title is left
        // alone.
        ticketNumber?.let {
            setScreenTitle("$it#")
        }
        // With a bundle present, a missing key yields false. The Elvis fallback to the current
        // field value applies only when the bundle itself is null.
        isTicketPreview = bundle?.getBoolean("isPreview") ?: isTicketPreview
        isDeptClosed = bundle?.getBoolean("isDeptFinished", false) ?: isDeptClosed
        isLayoutClosed = bundle?.getBoolean("isLayoutFinished", false) ?: isLayoutClosed
    }

    /**
     * In preview mode, back pops to the earliest unfinished step of the creation flow. With the
     * department finished but the layout not, it returns to ticketLayoutScreen. It then reports
     * the press as handled with no result. Otherwise it tells the parent tickets widget whether to
     * refresh before deferring to the base class.
     */
    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?> {
        if(isTicketPreview) {
            val topScreen = when {
                !isDeptClosed -> {
                    "ticketDepartmentScreen"
                }
                !isLayoutClosed -> {
                    "ticketLayoutScreen"
                }
                else -> {
                    "ticketPropertyEditorScreen"
                }
            }
            // Marks the side menu as resuming from the back stack before the pop runs.
            navHandler?.setResult("regKeySideMenu", Bundle().apply { putBoolean("resumeFromBackStack", true) })
            navHandler?.startNavigation(
                ZPlatformNavigationData.Builder()
                    .popUpTo(topScreen)
                    .build()
            )
            return Pair(true, null)
        } else {
            navHandler?.setParentResult(
                "ticketsWidgetRefresh",
                Bundle().apply { putBoolean("needRefresh", needRefresh) })
            return super.onBackPressed()
        }
    }

    /**
     * Stores the page index so `bindBottomNavigation` shows the holder for that page, then
     * re-renders the bottom bar to apply it.
     */
    override fun onPageSelected(recordId: String, fieldName: String, currentPage: Int) {
        super.onPageSelected(recordId, fieldName, currentPage)
        this.currentPage = currentPage
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Carries `needRefresh` back, so the previous screen knows whether a close, edit or reply
     * changed the ticket.
     */
    override fun getBundleForBackPress(): Bundle {
       return Bundle().apply {
            putBoolean("needRefresh",needRefresh)
        }
    }

    /**
     * The conversation page is always added. The properties page is added only when there is no
     * configuration or the configuration allows ticket properties. The bundles are snapshots taken
     * at call time; later changes reach the pages only through `setResult`.
     */
    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData>? {
        val viewPagerList = ArrayList<ZPlatformPageContentPatternData>()
        val conversationListBundle = Bundle().apply {
            putString("ticketId", this@TicketDetailsBinder.ticketId)
            putString("ticketResolution", gson.toJson(ticketRes))
            putString("contactsData", gson.toJson(secondaryContacts))
            putString("ticketChannel",ticketChannel)
            putBoolean("isCCEnabled", canEnableCC)
        }
        viewPagerList.add(
            ZPlatformPageContentPatternData(
                "threadList",
                "ticketConversationListScreen",
                conversationListBundle,
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Ticket_Label_conversaiton
                )
            )
        )
        if(ticketUtil.getConfiguration() == null || ticketUtil.getConfiguration()!!.isTicketPropertiesAllowed()) {
            val ticketDetailBundle = Bundle().apply {
                putString("ticketId", this@TicketDetailsBinder.ticketId)
                putString("ticketDetails", gson.toJson(ticketResponse))
                putString("contactsData", gson.toJson(secondaryContacts))
                putBoolean("isClosed", isClosed)
                putBoolean("isOnHold", isOnHold)
            }
            viewPagerList.add(
                ZPlatformPageContentPatternData(
                    "propertyDetail",
                    "ticketPropertyListScreen",
                    ticketDetailBundle,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Ticket_Label_properites
                    )
                )
            )
        }
        return viewPagerList
    }

    /**
     * Uses the cached ticket when present. Otherwise it fetches the ticket, caches it and
     * continues. On failure it sets the fetch-failure error header before passing the exception to
     * `invokeOnFail`.
     */
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        ticketResponse?.let {
            onTicketFetchSucc(it, onHeaderSuccess)
        } ?: apiRepository.getTicketDetails(ticketId, { ticketdetail ->
            ticketResponse = ticketdetail
            onTicketFetchSucc(ticketdetail, onHeaderSuccess)
        }, { ex ->
            setServerErrorHeaderRes(R.string.DeskPortal_Errormsg_tickets_fetch_failure)
            invokeOnFail(onFail, ex)
        })
    }

    /**
     * Each needed fetch enters the shared group before starting. The notify block then runs once
     * every pending fetch has left, whether it succeeded or failed, so the header appears even if
     * a side fetch fails.
     */
    private fun onTicketFetchSucc(
        ticket: Ticket,
        onSuccess: (ZPlatformContentPatternData) -> Unit
    ) {

        // The fields and sections are fetched only when not yet loaded, so later header calls
        // reuse them.
        if(ticketFieldsList.isEmpty()) {
            fetchTicketFields(dispatcherGrp, ticket.departmentId, ticket.layoutId)
        }
        if(ticketSectionsList == null || ticketSectionsList.isNullOrEmpty()) {
            fetchTicketForm(dispatcherGrp, ticket.departmentId, ticket.layoutId)
        }

        hasBluePrint = ticket.hasBluePrint()
        checkAndFetchContacts(ticket)
        // The resolution is fetched only when the ticket reports one. A failed fetch still leaves
        // the group and keeps `ticketRes` as it was.
        if(ticket.resolution != null) {
            dispatcherGrp.enter()
            apiRepository.fetchTicketResolution(
                ticketId,
                {
                    ticketRes = it
                    dispatcherGrp.leave()
                },
                {
                    dispatcherGrp.leave()
                },
                null
            )
        }

        dispatcherGrp.notify {
            isHideBottomActions = false
            // The filter ignores case, but the loop below checks for an exact match. So only
            // fields whose api name is exactly "status" are scanned.
            var statusHashMap = ticketFieldsList.filter {
                it.value.getApiName().equals(
                    "status",
                    true
                )
            }

            statusHashMap.forEach {
                if ("status" == it.value.getApiName()) {
                    it.value.getStatusMapping().forEach {
                        // Only the first matching mapping sets each name. With mappings Open→open,
                        // Reopened→open and Closed→closed, `openStatus` becomes "Open" and
                        // `closedStatus` becomes "Closed".
                        if (it.getMappingValue()
                                .equals("open", true) && (openStatus.isNullOrEmpty() || openStatus.isNullOrBlank())
                        ) {
                            openStatus = it.getName()
                        }
                        if (it.getMappingValue()
                                .equals("closed", true) && closedStatus.isNullOrEmpty()
                        ) {
                            closedStatus = it.getName()
                        }
                        // The flags are recomputed for the ticket's current status. A status whose
                        // mapping value is "on hold" sets `isOnHold` true and `isClosed` false.
                        if(it.getName() == ticketResponse?.status) {
                            isClosed = it.getMappingValue().equals("closed", true)
                            isOnHold = it.getMappingValue().equals("On Hold", true)
                        }
                    }
                }
            }


            // Delivers the header first, then re-renders the header and the bottom bar so the
            // freshly derived flags take effect.
            onSuccess(ZPlatformContentPatternData(ticket.id, ticket))
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        }
    }

    /**
     * Comment and reply open as added screens. Reply becomes "editDraft" when the first thread is
     * a draft. Close opens the alert dialog under the request key zpCloseTicket, so the answer
     * comes back through `onResultData`.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey) {
            "zpComment", "zpReply" -> {
                var optionKey2Str: String = actionKey
                if(actionKey == "zpReply" && firstThread?.isDraft() == true) {
                    optionKey2Str = "editDraft"
                }
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .setRequestKey(optionKey2Str).add().passData(getBundle(optionKey2Str)).build()
                )
            }
            "zpEditProperties" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .setRequestKey(actionKey).passData(getBundle(actionKey)).build()
                )
            }
            "zpCloseTicket" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .setRequestKey(actionKey).add().setNavigationKey("asapAlertDialogScreen").passData(getBundle(actionKey)).build()
                )
            }
        }
    }


    /**
     * Handles what child screens return. Reply results are acted on only when they carry
     * "addEditRes". The whole reply bundle is forwarded as the "ticketResolution" result.
     */
    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        when (requestKey) {
            "zpComment","zpReply", "editDraft" -> {
                bundle?.let {
                    if (it.getString("addEditRes") != null) {
                        // New contacts replace the local list and are forwarded under two keys,
                        // one for the conversation page and one for the properties page.
                        val contactBundle = it.getString("contactsData")
                        if (contactBundle != null) {
                            secondaryContacts.clear()
                            secondaryContacts.addAll(
                                gson.fromJson<ArrayList<ASAPContact>>(contactBundle, object : TypeToken<ArrayList<ASAPContact>>() {}.type)
                            )
                            val contactsResult = Bundle().apply { putString("contactsData", contactBundle) }
                            navHandler?.setResult("contactsDataToConversation", contactsResult)
                            navHandler?.setResult("contactsData", contactsResult)
                        }
                        // Status is synced only when convType is 0; a missing key defaults to 1
                        // and skips it. A sent reply reopens a closed ticket; a draft leaves the
                        // status as it is.
                        if (it.getInt("convType", 1) == 0) {
                            val threadEntity = gson.fromJson(
                                it.getString("conversation", ""),
                                TicketThreadEntity::class.java
                            )
                            if (!threadEntity.isDraft()) updateTheStatusToProperties(false)
                        }
                        navHandler?.setResult("ticketResolution", it)
                    }
                }
            }
            "zpEditProperties" -> {
                bundle?.let { 
                    // A missing "ticketDetails" returns from the whole method, leaving the ticket,
                    // contacts and `needRefresh` untouched.
                    val ticketDetails =  it.getString("ticketDetails") ?: return
                    ticketResponse = gson.fromJson(ticketDetails, Ticket::class.java)
                    secondaryContacts.clear()
                    ticketResponse?.let {
                        // Contacts are cleared first and then refetched for the new ticket. The
                        // properties page is sent the list once the fetch succeeds, fails or finds
                        // no contact ids.
                        checkAndFetchContacts(it) {
                            navHandler?.setResult("contactsData", Bundle().apply {putString("contactsData", gson.toJson(secondaryContacts)) })
                        }
                        priorityView?.let {
                            // A ticket without a priority shows "-None-" on the captured label.
                            val priority = ticketResponse?.priority ?: "-None-"
                            it.setData(priority)
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader, it)
                        }
                        navHandler?.setResult("ticketPropertiesReqKey", bundle)
                    }
                    needRefresh = true
                }
            }
            "isClosed" -> {
                bundle?.let { 
                    updateTheStatusToProperties(it.getBoolean("isClosed"))
                }
            }
            "zpCloseTicket" -> {
               // The ticket is closed only when the dialog reports its OK answer; any other answer
               // does nothing.
               if(bundle?.getString("alertRes") == "zdp_alert_ok") {
                   handleCloseTicket()
               }
            }
            "firstThread" -> {
                val thread = bundle?.getString("firstThread")
                thread?.let { checkAndChangeOption(it) }
                // `needRefresh` is sticky: once true, a later false from this result cannot clear
                // it.
                needRefresh = needRefresh || bundle?.getBoolean("needRefresh", false) ?: false
            }
        }
    }

    /**
     * The status changes only on a real transition. Going from closed to open sets the status to
     * `openStatus`, which may be null if no open mapping was found. The new state is broadcast and
     * the bottom bar re-rendered even when nothing changed.
     */
    private fun updateTheStatusToProperties(isClosed: Boolean) {
        if(this.isClosed && !isClosed) {
            this.isClosed = false
            ticketResponse?.status = openStatus
        } else if(!this.isClosed && isClosed) {
            this.isClosed = true
            ticketResponse?.status = closedStatus
        }
        navHandler?.setResult("ticketStatusUpdate", Bundle().apply {
            putBoolean("isClosed", this@TicketDetailsBinder.isClosed)
            putString("ticketStatus", ticketResponse?.status)
        })
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Asks the server to close the ticket with the derived closed status name. On success it shows
     * a toast, marks the screen for refresh and switches to the closed state. On failure it only
     * shows a toast.
     */
    private fun handleCloseTicket() {
        apiRepository.closeTicket(ticketId, {
            uiHandler?.showToast(deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toastmsg_close_ticket_success))
            needRefresh = true
            updateTheStatusToProperties(true)
        },{
            uiHandler?.showToast(deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toastmsg_close_ticket_failure))
        }, closedStatus)
    }

    /**
     * Decides visibility and icons for each bottom-bar item by key. With `currentPage` 1 and
     * actions not hidden, the conversation holder is hidden and the property holder shown. A null
     * configuration leaves reply, comment, close and edit all visible.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(items)
        items.forEach {
            when(it.key) {
                "ZPConversationBottomHolder" -> {
                    it.setHide(isHideBottomActions || currentPage != 0)
                }
                "ZPPropertyBottomHolder" -> {
                    it.setHide(isHideBottomActions || currentPage != 1)
                }
                "zpcommenticon" -> {
                    it.setImageData(null,  deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_comment), null, null)
                }
                "zpreplyParentHolder" -> {
                    it.setHide(ticketUtil.getConfiguration() != null && !ticketUtil.getConfiguration()!!.isReplyAllowed())
                }
                "zpreplyicon" -> {
                    // A drafted first thread swaps the reply icon for the edit icon. The view is
                    // captured so later thread results can change it again.
                    val isDraft = firstThread != null && firstThread!!.isDraft()
                    it.setImageData(null,
                        deskCommonUtil.getDrawable(
                            context,
                            if(isDraft) R.drawable.zdp_ic_action_edit else R.drawable.zdp_ic_reply
                        ), null, null )
                    replyIconData = it
                }
                "zpcommentParentHolder" -> {
                    it.setHide(ticketUtil.getConfiguration() != null &&
                            !ticketUtil.getConfiguration()!!.isCommentAllowed())
                }
                "zpcloseTicketicon" -> {
                    it.setImageData(null,  deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_ticket_close), null, null)
                }
                "zpcloseTicketParentHolder" -> {
                    // Close is hidden when the ticket is already closed, has a blueprint, or the
                    // configuration forbids updates.
                    it.setHide(isClosed || hasBluePrint
                            || (ticketUtil.getConfiguration() != null && !ticketUtil.getConfiguration()!!.isTicketUpdateAllowed()))
                }
                "zpeditPropertiesicon" -> {
                    it.setImageData(null,  deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_edit), null, null)
                }
                "zpeditPropertiesDesc" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_edit))
                }
                "zpEditTicketParentHolder" -> {
                    it.setHide(ticketUtil.getConfiguration() != null && !ticketUtil.getConfiguration()!!.isTicketUpdateAllowed())
                }
            }
        }
        return items
    }

    /**
     * Converts the ticket into a `TicketEntity` through a JSON round trip, so fields with matching
     * names carry over. Every item then goes through `renderTicketMeta`. Nothing is rendered while
     * no ticket is cached.
     */
    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        var ticketEntity: TicketEntity? = null
        ticketResponse?.let {
            val entityGson = Gson()
            ticketEntity = entityGson.fromJson(entityGson.toJson(it), object : TypeToken<TicketEntity>() {}.type)
        }
        ticketResponse?.let {
            items.forEach {
                TicketBinderUtil.getInstance(context).renderTicketMeta(ticketEntity, it, true)
                if("zpPriorityLabel" == it.key) {
                    // Kept so an edit-properties result can update the priority without a full
                    // rebind.
                    priorityView = it
                    it.setData(ticketEntity?.priority)
                }
            }
        }
        return items
    }

    /**
     * Reply-type actions return a separate bundle built by `TicketBinderUtil`, with "-1" standing
     * in for a null ticket id. That bundle is not the base bundle the id was just added to. The
     * other actions extend the base bundle.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        bundle.putString("ticketId", ticketId)
        when (actionKey) {
            "zpComment","zpReply", "editDraft" -> {
                return TicketBinderUtil.getInstance(context).passDataToTicketReply(actionKey, ticketId ?: "-1", firstThread, null, canEnableCC, secondaryContacts, ticketChannel)
            }
            "zpEditProperties" -> {
                bundle.putString("contactsData", gson.toJson(secondaryContacts))
                bundle.putString("ticketDetails", gson.toJson(ticketResponse))
            }
            "zpsearch" -> {
            }
            "zpCloseTicket" -> {
                bundle.putString("alertMsg",  deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Label_close_ticket_hint))
            }
        }
        return bundle
    }

    /**
     * Replaces the map before the call, so a refetch starts from empty. Fields without an id are
     * skipped by `continue`. Both the success and the failure path leave the group.
     */
    private fun fetchTicketFields(h: ASAPDispatcherGroup, dptId: String, layoutId: String) {
        h.enter()
        ticketFieldsList = LinkedHashMap()
        apiRepository.fetchTicketFields(dptId, layoutId, {
           for(field in it) {
               ticketFieldsList[field?.id?:continue] = field
           }
            h.leave()
        }, TicketFieldsFailureCallback(h))


    }

    /**
     * Only leaves the group, so notify still fires and status derivation runs on whatever fields
     * were loaded.
     */
    private class TicketFieldsFailureCallback(private val h: ASAPDispatcherGroup): (ZDPortalException) -> Unit {
        override fun invoke(it: ZDPortalException) {
            h.leave()
        }
    }

    /**
     * Stores the sections and turns CC on when an editable secondaryContacts field is found. Both
     * the success and the failure path leave the group.
     */
    private fun fetchTicketForm(h: ASAPDispatcherGroup, dpt: String, layoutId: String) {
        h.enter()
        apiRepository.fetchTicketSections(dpt,layoutId, {
            ticketSectionsList = it
            ticketSectionsList?.forEach {
                it.fields.forEach {
                    if("secondaryContacts" == it.getFieldName() && !it.isReadOnly()){
                        canEnableCC = true
                    }
                }
            }

            h.leave()
        }, TicketFormFailureCallback(h))
    }

    /**
     * Only leaves the group, so a failed form fetch leaves the sections and CC flag unchanged
     * while notify can still fire.
     */
    private class TicketFormFailureCallback(private val h: ASAPDispatcherGroup) : (ZDPortalException) -> Unit {
        override fun invoke(it: ZDPortalException) {
            h.leave()
        }
    }

    /**
     * Parses the returned first thread and updates only the reply icon: edit for a draft, reply
     * otherwise. If the bottom bar was never bound, an empty list is sent to the bottom-bar update
     * and no icon changes.
     */
    private fun checkAndChangeOption(firstThread: String) {
        this.firstThread = gson.fromJson(firstThread, TicketThreadEntity::class.java)
        this.firstThread?.let {
            val options = ArrayList<ZPlatformViewData>()
            if(it.isDraft()) {
                replyIconData?.let {
                    options.add(it)
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_edit), null, null)
                }
            } else {
                replyIconData?.let {
                    options.add(it)
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_reply), null, null)
                }
            }
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar, options)
        }
    }

    /**
     * Fetches the contact records for the ticket's secondary contact ids, joined with commas, so
     * ids 11 and 12 become "11,12". It enters the group only when there are ids. `onSuccess`
     * receives the refreshed list on success, and null on failure or when there are no ids.
     */
    private fun checkAndFetchContacts(
        ticket:Ticket,
        onSuccess: ((ArrayList<ASAPContact>?) -> Unit)? = null
    ) {
        ticket.secondaryContacts?.let {
            if(it.isNotEmpty()) {
                dispatcherGrp.enter()
                val ids = TextUtils.join(",", it)
                ZDPortalContactsAPI.getContactsByIds(GuestTicketCallback<ArrayList<ASAPContact>>({ contacts ->
                    secondaryContacts.clear()
                    secondaryContacts.addAll(contacts)
                    onSuccess?.invoke(secondaryContacts)
                    dispatcherGrp.leave()
                }, {
                    onSuccess?.invoke(null)
                    dispatcherGrp.leave()
                }, 1), HashMap<String, String>()
                    .apply { put("ids", ids) })
            } else {
                onSuccess?.invoke(null)
            }
        } ?: onSuccess?.invoke(null)
    }

    /**
     * After the base retry, the UI handler is asked to refresh so the screen's data is requested
     * again.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }
}
