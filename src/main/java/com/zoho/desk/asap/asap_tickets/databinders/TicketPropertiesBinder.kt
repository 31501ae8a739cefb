/*
 * Builds the read-only list of a ticket's properties: the field definitions, form sections and
 * layout rules for the ticket's department and layout, plus the ticket's attachments, are fetched
 * in parallel and then turned into ordered rows. initialize reads the ticket, CC contacts and
 * closed/on-hold flags from the bundle. getZPlatformListData fetches whatever is still missing
 * through an ASAPDispatcherGroup and, in its notify callback, assembles rows keyed by api name,
 * filters them with the layout rules, appends attachments and caches the result in
 * currentListData. bindListItem fills each row's views from its FieldProperty. onResultData
 * applies navigation results (contacts, status changes, a replaced ticket, download targets) to
 * the shared state and asks the UI handler to update single rows or refresh everything.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRuleAction
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.repositorys.AttachmentsHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketFieldConstants
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPAttachmentListData
import com.zoho.desk.asap.common.utils.ZDPAttachmentStatus
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * List binder for the ticket properties screen, registered under the tickets id; the rows it
 * produces are ZPlatformContentPatternData whose data is a FieldProperty or, for attachment rows,
 * a ZDPAttachmentListData.
 */
internal class TicketPropertiesBinder(c: Context): ZDPortalListBinder(c, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Used both as the row key and as the api name of the synthetic ticket-number row.
     */
    private val ticketIdFieldId = "ticketId"

    /**
     * Source of field definitions, sections and layout rules, and of the local department table
     * used to show a department's portal name.
     */
    private var apiRepository : TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(context)

    private var ticketDetails: Ticket? = null
    private var ticketId: String? = null
    /**
     * Field definitions keyed by field id, or by name when the id is null; insertion order keeps
     * the server's field order for rows outside any section.
     */
    private var ticketFieldsList: LinkedHashMap<String, TicketField> = linkedMapOf()
    private var ticketSectionsList: ArrayList<TicketSection>? = null

    /**
     * Attachment rows, appended after the rule-filtered fields; they are also searched by uniqueId
     * when a download changes state and serialized for the preview screen.
     */
    private var attachList: ArrayList<ZPlatformContentPatternData> = arrayListOf()

    private var ticketUtil: TicketUtil = TicketUtil.getInstance()
    /**
     * Assigned only in initialize when there is no saved instance state; it shares the
     * secondaryContacts list instance.
     */
    private lateinit var ccChipListBinder : CCChipListBinder
    private var secondaryContacts = arrayListOf<ASAPContact>()
    /**
     * The next four hold references to rows in the built list so onResultData can refresh just
     * those rows instead of rebuilding the whole list.
     */
    private var secondaryContactFieldData: ZPlatformContentPatternData? = null
    private var dueDateData: ZPlatformContentPatternData? = null
    private var statusViewData: ZPlatformContentPatternData? = null
    private var onHoldSinceData: ZPlatformContentPatternData? = null

    /**
     * Read from the bundle and updated by status results; bindListItem uses them to hide the due
     * date, overdue and on-hold rows.
     */
    private var isClosed = false
    private var isOnHold = false
    /**
     * Placeholder for empty values when showEmpty is true; other code compares against it to
     * choose a row pattern or to hide the due date row.
     */
    private val emptyValue = "-"
    private var layoutRulesList: ArrayList<LayoutRule> = arrayListOf()
    private var secondaryContactField: TicketField? = null

    /**
     * One ChipListBinder per multiselect row uniqueId, created lazily in bindListItem and cleared
     * when a new ticket arrives so stale values are not shown.
     */
    private var multiSelectValuesBridge = hashMapOf<String, ChipListBinder>()
    /**
     * Last status received from a status update; it overrides the status of any ticket JSON parsed
     * later so the newer status survives a reload.
     */
    private var ticketCurrentStatus: String? = null

    /**
     * Reports success at once and then sets up state; the list data itself is loaded later, when
     * the platform calls getZPlatformListData after the segment is rendered.
     */
    override fun initialize(
        ticketListBundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(ticketListBundle, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()

        // Subscribes to the three result keys that onResultData handles by name.
        navHandler?.subscribeForResult("contactsData")
        navHandler?.subscribeForResult("ticketStatusUpdate")
        navHandler?.subscribeForResult("ticketPropertiesReqKey")

        // The ticket id is read on every start because the attachment fetch needs it.
        ticketId = ticketListBundle?.getString("ticketId")
        // Contacts, ticket details and flags are taken from the bundle only on a fresh start, not
        // when a saved instance state exists.
        if(uiHandler?.getSavedInstanceState() == null) {
            ticketListBundle?.getString("contactsData")?.let {
                secondaryContacts.clear()
                secondaryContacts.addAll(
                    gson.fromJson(
                            it,
                            object : TypeToken<ArrayList<ASAPContact?>?>() {}.type
                    )
                )
            }
            // The binder receives the same list object, so later clear/addAll calls on
            // secondaryContacts are followed by updateContacts to redraw it.
            ccChipListBinder = CCChipListBinder(context, secondaryContacts, false, null)

            ticketListBundle?.getString("ticketDetails")?.let {
                ticketDetails = gson.fromJson(it, Ticket::class.java)
                // On a fresh start ticketCurrentStatus is normally null, so the parsed status is
                // kept.
                ticketDetails?.status = ticketCurrentStatus ?: ticketDetails?.status
            }
            // Bundle.getBoolean returns false for a missing key, so the let runs whenever the
            // bundle exists and a missing flag reads as false.
            ticketListBundle?.getBoolean("isClosed")?.let { isClosed = it }
            ticketListBundle?.getBoolean("isOnHold")?.let { isOnHold = it }
        }
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    /**
     * Rebuilds the field map from scratch; on failure the map stays empty, so the next list build
     * tries again.
     */
    private fun fetchTicketFields(group : ASAPDispatcherGroup, deptId: String, layoutId: String) {
        // Each fetch helper enters the group before its request and leaves it in its callbacks, so
        // the notify callback waits for them.
        group.enter()
        ticketFieldsList = linkedMapOf()
        apiRepository.fetchTicketFields(deptId = deptId, layoutId = layoutId, onSuccess = { fields->
            fields.forEach { field ->
                field.id = field.id ?: field.name
                // A later field with the same id replaces the earlier entry but keeps its original
                // position in the linked map.
                ticketFieldsList[field.id] = field
            }
            group.leave()
        }, {
            group.leave()
        })
    }

    /**
     * Stores the layout's sections; on failure the list keeps its previous value, which is null on
     * the first load, so it is fetched again next time.
     */
    private fun fetchTicketForm(group : ASAPDispatcherGroup, deptId: String, layoutId: String) {
        group.enter()
        apiRepository.fetchTicketSections(departmentId = deptId, layoutId = layoutId, onSuccess = { sections->
            ticketSectionsList = sections
            group.leave()
        }, {
            group.leave()
        })
    }

    /**
     * Only a success callback is passed; a null result keeps the previous rule list.
     */
    private fun fetchLayoutRules(group : ASAPDispatcherGroup,  deptId: String, layoutId: String){
        group.enter()
        apiRepository.fetchLayoutRules(departmentId = deptId, layoutId = layoutId,{ layoutRules ->
            layoutRules?.let {
                layoutRulesList = it
            }
            group.leave()
        })
    }

    /**
     * Loads attachment rows for ticketId with view id attachmentsHolder; when ticketId is null the
     * list is left unchanged but the group is still left.
     */
    private fun fetchTicketAttachments(group: ASAPDispatcherGroup) {
        group.enter()
        ZDPortalTicketsAPI.getTicketAttachments(AttachmentsHandler(onFailure = { _ ->
            group.leave()
        }, onSuccess = { attachments ->
            ticketId?.let {
                attachList = attachmentUtil.getAttachmentsData(
                    attachments, it, null, 6, viewId = "attachmentsHolder"
                )
            }
            group.leave()
        }), ticketId, null)
    }

    /**
     * Returns a field's text for display (showEmpty true, empty becomes "-") or for rule checks
     * (showEmpty false, empty becomes null). Custom fields read the ticket's customFields by api
     * name, fall back to the field definition's default, then get type-specific formatting. Other
     * fields read ticketDetails through TicketBinderUtil, with the department replaced by its
     * portal name.
     */
    private fun getPropertyValue(ticketField: TicketField, ticket: Ticket?, showEmpty: Boolean): String? {
        var value: String? = null
        if(ticketField.isCustomField) {
            // customFields is keyed by the field's api name, while the default-value lookup below
            // uses the field id.
            value = if(ticket?.customFields != null) ticket.customFields?.get(ticketField.apiName) else null
            if (value.isNullOrEmpty()) {
                value = ticketFieldsList[ticketField.id]?.defaultValue?.toString()
            }
            if(value.isNullOrEmpty()) {
                value = if(showEmpty) emptyValue else null
            }
            when(ticketField.type) {
                "DateTime" -> {
                    // The placeholder is returned unformatted, so "-" never goes through date
                    // parsing.
                    return if (!TextUtils.isEmpty(value) && value != emptyValue) deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, value)) else value
                }
                "Date" -> {
                    return if (!TextUtils.isEmpty(value) && value != emptyValue) ticketUtil.formatDate(context, value) else value
                }
                "Picklist" -> {
                    // A picklist holding "-None-" counts as empty: with showEmpty true it returns
                    // "-", otherwise null.
                    return if(value != "-None-" && !value.isNullOrBlank()) value else (if(showEmpty) emptyValue else null)
                }
            }
            return value
        }

        // Non-custom values come from the ticketDetails field, while the department lookup below
        // uses the ticket argument; every caller here passes ticketDetails for both.
        value = TicketBinderUtil.getInstance(context).getTicketPropValueFromTicketResponse(ticketField.apiName, ticketDetails)
        if ("departmentId" == ticketField.apiName) {
            // When no department row matches, value becomes null and the empty-value rule below
            // applies.
            val department: DepartmentEntity? = apiRepository.ticketsDatabase.departmentDAO().getDeptNameInCustPortal(ticket?.departmentId)
            value = department?.nameInCustomerPortal
        }
        return if (TextUtils.isEmpty(value)) {
            if(showEmpty) emptyValue else null
        } else {
            value
        }
    }

    /**
     * Returns the cached rows unless extra is set or the cache is empty. Otherwise it fetches only
     * the pieces not yet loaded and builds the rows once the group is notified. Without ticket
     * details it reports a server error instead.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, requestKey: String?, extra: Boolean
    ) {
        // currentListData is cleared when a new ticket arrives, so the refresh that follows
        // rebuilds the rows.
        if(!extra && currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
        }else {
            ticketDetails?.let { ticket ->
                val dispatchGroup: ASAPDispatcherGroup =
                    ASAPDispatcherGroup()
                // Fields, sections and rules depend on the ticket's department and layout, and
                // once loaded they are reused for a replaced ticket without being fetched again.
                if (ticketFieldsList.isNullOrEmpty()) {
                    fetchTicketFields(group = dispatchGroup, deptId = ticket.departmentId, layoutId = ticket.layoutId)
                }
                if (ticketSectionsList.isNullOrEmpty()) {
                    fetchTicketForm(group = dispatchGroup, deptId = ticket.departmentId, layoutId = ticket.layoutId)
                }
                if(layoutRulesList.isEmpty()) {
                    fetchLayoutRules(group = dispatchGroup, deptId = ticket.departmentId, layoutId = ticket.layoutId)
                }
                    // A ticket with no attachments leaves attachList empty, so attachments are
                    // requested again on every rebuild.
                    if (attachList.isEmpty()) {
                        fetchTicketAttachments(dispatchGroup)
                    }

                // Row order: ticket id, created time, fields that are in no section, on-hold time,
                // then each section header followed by its fields; the assignee row goes before
                // all of these and the CC row after them.
                dispatchGroup.notify {
                    val selectedLabelsLists =
                        linkedMapOf<String, ZPlatformContentPatternData>()
                    val allFields =
                        linkedMapOf<String, ZPlatformContentPatternData>()
                    // allFieldsMap holds raw values (no placeholder) for layout-rule checks,
                    // including hidden and common fields that never get a row of their own;
                    // allFields holds the display rows.
                    val allFieldsMap =  hashMapOf<String, FieldProperty?>()
                    var assignToField: TicketField? = null
                    // These fields never become generic rows; their values are still recorded for
                    // rule evaluation.
                    val commonExistingFields = arrayListOf<String>( "contactId", "subject", "resolution", "description", "secondaryContacts", "assigneeId")
                    val ticketNumberField = TicketField().apply {
                        apiName = ticketIdFieldId
                        name = ticketIdFieldId
                        displayLabel = deskCommonUtil.getString(context, R.string.DeskPortal_Label_TicketID)
                        // A ticket number of 101 gives the label value "101#".
                        defaultValue =  "${ticketDetails?.ticketNumber}#"
                    }
                    allFields[ticketIdFieldId] = ZPlatformContentPatternData(ticketIdFieldId, FieldProperty(ticketNumberField, ticketNumberField.defaultValue, ticketNumberField.apiName ), patternKey = "fieldHolder")

                    val createdTimeField = TicketField().apply {
                        apiName = "createdTime"
                        name = "createdTime"
                        displayLabel = deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Label_created_on)
                        defaultValue = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, ticketDetails?.createdTime))
                    }
                    allFields["createdTime"] = ZPlatformContentPatternData("createdTime", FieldProperty(createdTimeField, createdTimeField.defaultValue, createdTimeField.apiName ), patternKey = "fieldHolder")
                    // Handles fields placed in no section; a translated copy of the field is used
                    // when TicketBinderUtil returns one.
                    ticketFieldsList.forEach { (_, value) ->
                        var field = TicketBinderUtil.getInstance(context).checkAndGetTranslatedFieldValue(value) ?: value
                        // Fields listed in any section are skipped here so they appear under their
                        // section in the loop further down.
                        val isExist =  ticketSectionsList?.any {  section -> section.fields.any { it?.apiName == field.apiName }  } ?: false
                        if("secondaryContacts" == field.name) {
                            this.secondaryContactField = field
                        }
                        if (!isExist && !commonExistingFields.contains(field.apiName) && !TicketFieldConstants.HiddenFieldChecker.isHiddenField(context, field.apiName)) {
                            allFieldsMap[field.apiName] = FieldProperty(field, getPropertyValue(field, ticketDetails, false))
                            // The due date gets its own pattern so bindListItem can hide it when
                            // it is empty or the ticket is closed.
                            allFields[field.apiName] = ZPlatformContentPatternData(field.id, FieldProperty(field, getPropertyValue(field, ticketDetails, true)), patternKey = if(field.apiName == "dueDate") "dueDateHolder" else "fieldHolder")
                        }
                        // Common and hidden fields go only into the rule map.
                        if(commonExistingFields.contains(field.apiName) || TicketFieldConstants.HiddenFieldChecker.isHiddenField(context, field.apiName)) {
                            allFieldsMap[field.apiName] = FieldProperty(field, getPropertyValue(field, ticketDetails, false))
                        }
                    }
                    val onHoldTimeField = TicketField().apply {
                        apiName = "onHoldTime"
                        name = "onHoldTime"
                        displayLabel = deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Label_onhold_since)
                        defaultValue = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, ticketDetails?.onholdTime))
                    }
                    // The on-hold row is always added; bindListItem hides it unless the ticket is
                    // on hold.
                    allFields["onHoldTime"] = ZPlatformContentPatternData("onHoldTime", FieldProperty(onHoldTimeField, onHoldTimeField.defaultValue, onHoldTimeField.apiName ), patternKey = "fieldHolder")

                    // Section header rows are keyed by section name and flagged as sections so the
                    // rule filter can drop empty sections.
                    ticketSectionsList?.forEach {  section ->
                        allFields[section.sectionName] = ZPlatformContentPatternData(section.sectionName, FieldProperty(TicketField(), null, section.sectionName, true), patternKey = "sectionHolder")
                        section.fields.forEach {
                            val f =  TicketBinderUtil.getInstance(context).checkAndGetTranslatedFieldValue(it)
                            // Section fields without an id, or that TicketBinderUtil does not
                            // return, are skipped entirely.
                            if (f != null && f.id != null) {
                                if (!TicketFieldConstants.HiddenFieldChecker.isHiddenField(context, f.apiName)) {
                                    // The assignee is held back here and added first to the final
                                    // map further down.
                                    if (f.apiName == "assigneeId") {
                                        assignToField = f
                                    } else if (!commonExistingFields.contains(f.apiName) ) {
                                        // A multiselect with a value uses the chip pattern; one
                                        // showing only "-" is drawn as a plain field.
                                        val vid = when (f.type) {
                                            "Boolean" -> "booleanHolder"
                                            "Multiselect" -> if(emptyValue != getPropertyValue(f, ticketDetails, true)) "multiPickListHolder" else "fieldHolder"
                                            else -> "fieldHolder"
                                        }
                                        allFieldsMap[f.apiName] = FieldProperty(f, getPropertyValue(f, ticketDetails, false), section.sectionName)
                                        allFields[f.apiName] = ZPlatformContentPatternData(f.id, FieldProperty(f, getPropertyValue(f, ticketDetails, true), section.sectionName), patternKey = if("assigneeId" == f.apiName) "assignToHolder" else vid)
                                    }
                                }

                                if(commonExistingFields.contains(f.apiName) || TicketFieldConstants.HiddenFieldChecker.isHiddenField(context, f.apiName)) {
                                    allFieldsMap[f.apiName] = FieldProperty(f, getPropertyValue(f, ticketDetails, false))
                                }
                            }
                        }
                    }

                    // The assignee is placed ahead of all other fields
                    assignToField?.let {
                        // The assignee row is added only when the ticket has an assignee.
                        if(ticketDetails?.assignee != null) {
                            allFieldsMap[it.apiName] = FieldProperty(it, getPropertyValue(it, ticketDetails, false))
                            selectedLabelsLists[it.apiName] = ZPlatformContentPatternData(it.id, FieldProperty(it, getPropertyValue(it, ticketDetails, true)), patternKey = "assignToHolder")
                        }
                    }

                    // Added after the assignee, so the assignee keeps the first position in the
                    // linked map.
                    selectedLabelsLists.putAll(allFields)
                    secondaryContactField?.let {
                        TicketBinderUtil.getInstance(context).updateTooltipForCC(it)
                        // The api name is set to the field name before its value is read, so the
                        // value lookup and the rule map both use the name.
                        it.apiName = it.name
                        val value = getPropertyValue(it, ticketDetails, true)
                        allFieldsMap["secondaryContacts"] = FieldProperty(it, getPropertyValue(it, ticketDetails, false))
                        secondaryContactFieldData =  ZPlatformContentPatternData(it.id, FieldProperty(it, value), patternKey = "ccFieldHolder")
                        selectedLabelsLists["secondaryContacts"] =  secondaryContactFieldData!!
                    }

                    // Layout rules filter the assembled rows; attachment rows are appended
                    // afterwards, so rules never hide them.
                    checkAndValidateForLayoutRules(layoutRulesList, allFieldsMap,
                        selectedLabelsLists).also {
                        validatedFields ->
                        if(attachList.isNotEmpty()) {
                            validatedFields.add(
                                ZPlatformContentPatternData(
                                    ZDPCommonConstants.ATTACHMENTS_ID,
                                    FieldProperty(
                                        TicketField(),
                                        null,
                                        deskCommonUtil.getString(context,R.string.DeskPortal_Label_attachments),
                                        true
                                    ),
                                    "sectionHolder"
                                )
                            )
                            validatedFields.addAll(attachList)
                        }

                        // Kept so onResultData can refresh these rows in place after a status
                        // change.
                        dueDateData = selectedLabelsLists["dueDate"]
                        statusViewData = selectedLabelsLists["status"]
                        onHoldSinceData = selectedLabelsLists["onHoldTime"]
                        // The cache is replaced with exactly the list handed to the UI.
                        currentListData.clear()
                        currentListData.addAll(validatedFields)
                        onListSuccess(validatedFields)
                    }
                }
            } ?: run {
                // Without ticket details the list fails with code 106.
                setServerErrorHeaderRes(R.string.DeskPortal_Errormsg_tickets_fetch_failure)
                invokeOnFail(onFail, ZDPortalException(106, "Server exception"))
            }
        }
    }

    /**
     * Applies layout rules in two passes over the conditions: the first runs the actions of
     * conditions whose pattern evaluates false, hiding their target fields and sections; the
     * second runs those that match, showing targets and marking fields mandatory. So a target
     * shown by any matching rule stays visible even if a non-matching rule hides it. It repeats
     * while the set of visible rows changes, then drops hidden rows and empty sections.
     */
    private fun checkAndValidateForLayoutRules(ticketLayoutRulesList: ArrayList<LayoutRule>, allFieldsMap: HashMap<String, FieldProperty?>, allFields: LinkedHashMap<String, ZPlatformContentPatternData>): ArrayList<ZPlatformContentPatternData> {

        val currentVisibleViews = TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(allFields)

        // Validations hold one entry per field condition, in the order rules and their conditions
        // are iterated; both passes walk that same order with the shared index i.
        var validations = ValidationUtil(context).validateFieldConditions(ticketLayoutRulesList, allFieldsMap)
        var i = 0
        ticketLayoutRulesList.forEach {ticketLayoutRule ->
            ticketLayoutRule.fieldConditions?.forEach {
                applyLayoutRules(it.pattern, validations.get(i), it.actions, allFieldsMap, allFields, true)
                i++
            }
        }

        i = 0
        ticketLayoutRulesList.forEach {ticketLayoutRule ->
            ticketLayoutRule.fieldConditions?.forEach {
                applyLayoutRules(it.pattern, validations.get(i), it.actions, allFieldsMap, allFields, false)
                i++
            }
        }
        // Only row keys are compared, so a change in the visible set, not in values, triggers
        // another round.
        val currentVisibleViewsNew = TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(allFields)
        var changesFound = false
        run lit@{
            currentVisibleViews.forEach {
                if(!currentVisibleViewsNew.containsKey(it.key)) {
                    changesFound = true
                    return@lit
                }
            }
        }
        if(!changesFound) {
            run lit@{
                currentVisibleViewsNew.forEach {
                    if(!currentVisibleViews.containsKey(it.key)) {
                        changesFound = true
                        return@lit
                    }
                }
            }
        }

        // Rules may depend on each other, so re-apply them while the visible views keep changing
        if(changesFound) {
            // The recursive call recomputes validations from allFieldsMap, whose visibility flags
            // the passes have just changed; its returned list is discarded because the flags are
            // updated in place and the list below is built from them.
            checkAndValidateForLayoutRules(ticketLayoutRulesList, allFieldsMap, allFields)
        }
        // A section header is dropped when the next section header arrives, or the list ends,
        // with no visible non-section row between them.
        val validatedFields = arrayListOf<ZPlatformContentPatternData>()
        // Example: rows S1, a (hidden), S2, b give S1 added, skipped a, S1 removed when S2
        // arrives, then S2 and b kept, so the result is S2, b. Rows before the first header never
        // start a section.
        var section: ZPlatformContentPatternData? = null
        var hideSection = true
        allFields.forEach { (_, value) ->
            val fieldProperties =  value.data as? FieldProperty
            if(fieldProperties?.isSection == true && section != value) {
                if(hideSection) {
                    validatedFields.remove(section)
                }
                section = value
                hideSection = true
            }
            // A hidden header is never added, so removing it later does nothing.
            if(!(fieldProperties?.isHide == true || fieldProperties?.isInVisible == true)) {
                if(!(fieldProperties?.isSection == true)) {
                    hideSection = false
                }
                validatedFields.add(value)
            }
        }
        if(hideSection) {
            validatedFields.remove(section)
        }
        return validatedFields
    }

    /**
     * Fills each view of a row: TicketBinderUtil renders the common parts, then the view key
     * selects special handling for section titles, assignee image, overdue text, the value and
     * holder visibility.
     */
    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {

        val fieldProperty = data.data as? FieldProperty

        // Attachment rows carry ZDPAttachmentListData instead of a FieldProperty, so fieldProperty
        // is null for them below.
        if(data.data is ZDPAttachmentListData) {
            attachmentUtil.bindAttachments(data, items)
        }

        items.forEach {
            TicketBinderUtil.getInstance(context).renderTicketField(it, fieldProperty)
            when (it.key) {
                "zpsectiontitle" -> {
                    it.setData(TicketBinderUtil.getInstance(context).checkAndTranslateSectionName(fieldProperty?.sectionName))
                }
                "assigneeImage" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_agent_default), ticketDetails?.assignee?.photoURL, null)
                }
                "overdueValue" -> {
                    val duration: String = ticketUtil.getDueDateLateBy(context, fieldProperty?.value)
                    it.setData(duration)
                    val dueDate = fieldProperty?.value
                    // Visible only when the ticket is open, a due date exists and the current time
                    // is past it; a due date one hour ago on an open ticket shows the late-by
                    // text.
                    it.setHide(!(!isClosed && dueDate != null && System.currentTimeMillis() - ticketUtil.getDateFromString(dueDate).time > 0))
                }
                "zpvaluefield" -> {
                    when {
                        // The CC row is matched by field id here, while list building keys it by
                        // name.
                        fieldProperty?.field?.id == "secondaryContacts" -> {
                            it.setListDataBridge(ccChipListBinder)
                        }
                        fieldProperty?.field?.apiName == "dueDate" -> {
                            it.setData(if(TextUtils.isEmpty(fieldProperty?.value)) "" else deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, fieldProperty?.value)))
                        }
                        fieldProperty?.field?.type == "Boolean" -> {
                            it.setData(rawData = fieldProperty?.value?.toBoolean())
                        }
                        fieldProperty?.field?.type == "Multiselect" -> {
                            // The binder is created once per row and reused on rebind; "A;B"
                            // becomes the chips A and B.
                            if (multiSelectValuesBridge[data.uniqueId] == null) {
                                multiSelectValuesBridge[data.uniqueId] =
                                    ChipListBinder(
                                        context,
                                        data.uniqueId,
                                        fieldProperty?.value?.split(";")
                                            ?.toCollection(ArrayList()),
                                        null
                                    )
                            }
                            it.setListDataBridge(multiSelectValuesBridge[data.uniqueId])
                        }
                        // A nested picklist shows its last non-empty part after splitting on "::",
                        // trimmed; "X:: Y" shows "Y". With no non-empty part the view is left
                        // unchanged and the loop moves to the next view.
                        fieldProperty?.field?.type == "Picklist" && fieldProperty?.field?.isNested == true -> {
                            val value = fieldProperty?.value ?: ""
                            val result = TicketBinderUtil.getInstance(context).removeEmptyStrings(value.split("::")).takeIf { it.isNotEmpty() }?.lastOrNull()
                                ?.trim() ?: return@forEach
                            it.setData(result)
                        }
                        else -> {
                            it.setData(fieldProperty?.value)
                        }
                    }
                }
                "fieldHolder" -> {
                    // The on-hold row is shown only while isOnHold is true.
                    it.setHide(fieldProperty?.field?.apiName == "onHoldTime" && !isOnHold)
                }
                "dueDateHolder" -> {
                    // The due date row is hidden when it shows the placeholder or the ticket is
                    // closed.
                    it.setHide(fieldProperty?.value == emptyValue || isClosed)
                }
                "ccFieldHolder" -> {
                    it.setHide( secondaryContacts.isEmpty())
                }

            }
        }
        return items
    }

    /**
     * Handles results from other screens: new CC contacts, a status change, a replaced ticket, and
     * the file chosen for an attachment download.
     */
    override fun onResultData(requestKey: String, navigationParam: Bundle?) {
        super.onResultData(requestKey, navigationParam)
        when(requestKey) {
            "contactsData" -> {
                // The CC list is replaced in place, the chip binder is told, and only the CC row
                // is redrawn.
                navigationParam?.getString("contactsData")?.let {
                    secondaryContacts.clear()
                    secondaryContacts.addAll(
                        gson.fromJson(
                                it,
                                object : TypeToken<ArrayList<ASAPContact?>?>() {}.type
                        )
                    )
                    ccChipListBinder.updateContacts(secondaryContacts)
                    secondaryContactFieldData?.let { data ->
                        uiHandler?.updateData(data)
                    }
                }
            }
            "ticketStatusUpdate" -> {
                // A result bundle without isClosed reads as false, which marks the ticket open.
                val status = navigationParam?.getString("ticketStatus")
                navigationParam?.getBoolean("isClosed")?.let {
                    // Closing a ticket ends the on-hold state; nothing here sets isOnHold back to
                    // true.
                    if(isOnHold && it) {
                        isOnHold = false
                        onHoldSinceData?.let { data ->
                            uiHandler?.updateData(data)
                        }
                    }
                    // Together these two branches leave isClosed equal to the received flag.
                    if(isClosed && !it) {
                        isClosed = false
                    } else if(!isClosed && it) {
                        isClosed = true
                    }

                    // Stored so a ticket parsed later keeps this status.
                    ticketCurrentStatus = status
                    ticketDetails?.status = status

                    statusViewData?.let { statusData ->
                        ((statusData.data as? FieldProperty))?.value = status
                        uiHandler?.updateData(statusData)
                    }

                    dueDateData?.let { data ->
                        uiHandler?.updateData(data)
                    }
                }

            }
            "ticketPropertiesReqKey"-> {
                // A replaced ticket clears the chip binders and the row cache; refresh then
                // rebuilds rows, reusing the already loaded fields, sections, rules and
                // attachments.
                navigationParam?.getString("ticketDetails")?.let {
                    ticketDetails = gson.fromJson(it, Ticket::class.java)
                    ticketDetails?.status = ticketCurrentStatus?: ticketDetails?.status
                    multiSelectValuesBridge.clear()
                    currentListData.clear()
                    uiHandler?.refresh()
                }
            }
        }

        // Reached after the document writer opened in doPerform returns; the selected attachment
        // is downloaded, then copied to the chosen uri.
        if(requestKey == "zpAttachmentDownload") {
            val intent: Intent?  = navigationParam?.get("ZPlatformResultIntent") as Intent?
            if(intent != null) {
                val selectedItem = getSelectedItem()
                val data = selectedItem?.data as? ZDPAttachmentListData

                data?.let {data ->  
                    var attachmentData = data.attachmentData
                    // Status goes to downloading, back to not started on error, or to downloaded
                    // on success before the copy.
                    updateDownloadProgress(ZDPAttachmentStatus.DOWNLOADING, attachmentData.attachment.id)
                    attachmentUtil.checkAndDownloadFile(attachmentData,false, {error ->
                        updateDownloadProgress(ZDPAttachmentStatus.DOWNLOAD_NOT_STARTED, attachmentData.attachment.id)
                    }, {
                        updateDownloadProgress(ZDPAttachmentStatus.DOWNLOADED, attachmentData.attachment.id)
                        intent.data?.let { uri ->
                            deskFileHandler.copyToFile(uri, deskFileHandler.getFilePath(attachmentData.attachment.id, attachmentData.attachment.name))
                        }
                    })
                }
            } 
        }
        
    }

    
    /**
     * Runs one condition's actions when its evaluated pattern fits the pass: performFlag true
     * handles non-matching conditions and false handles matching ones. showFields are matched
     * against row keys, showSections against each row's sectionName, and both the row and its
     * rule-map entry get the same flags.
     */
    private fun applyLayoutRules(rulePattern: String,  ruleValidations: ArrayList<Int>? , actions: LayoutRuleAction?, initialFieldsMap: HashMap<String, FieldProperty?>, allFields: LinkedHashMap<String, ZPlatformContentPatternData>, performFlag: Boolean) {
        // A condition without actions changes nothing.
        actions?: return
        var showFields = actions.showFields
        var showSection = actions.showSections
        var setMandatoryFields = actions.setMandatoryFields

        showFields = showFields ?: arrayListOf()
        showSection = showSection ?: arrayListOf()
        setMandatoryFields = setMandatoryFields ?: arrayListOf()
        val hideApply = ticketUtil.evaluateRulePattern(rulePattern, ruleValidations)
        if(performFlag && hideApply) {
            return
        } else if(!performFlag && !hideApply) {
            return
        }

        allFields.keys.forEach {
            val zpData = allFields[it]
            val fieldProperty = zpData?.data as? FieldProperty?
            fieldProperty?: return@forEach

            val showField = showFields.indexOf(it)
            val showSect = showSection.indexOf(fieldProperty.sectionName)
            val setMandatoryField = setMandatoryFields.indexOf(it)

            if(showField != -1 ) {
                // In the non-matching pass this sets isInVisible true (hidden); in the matching
                // pass it sets it false.
                fieldProperty.isInVisible = !hideApply
                initialFieldsMap[it]?.isInVisible = !hideApply
            }
            if(showSect != -1 ) {
                fieldProperty.isHide = !hideApply
                initialFieldsMap[it]?.isHide = !hideApply
            }
            // Mandatory is set only when the condition matches, and is never cleared here.
            if(setMandatoryField != -1 && hideApply) {
                fieldProperty.isMandatory = true
                initialFieldsMap[it]?.isMandatory = true
            }
        }
    }

    /**
     * Finds the attachment row whose uniqueId equals the attachment id, sets its status and
     * redraws only that row; unknown ids are ignored.
     */
    private fun updateDownloadProgress(status: ZDPAttachmentStatus, attachmentId: String) {
        attachList
            .firstOrNull {
                it.uniqueId == attachmentId
            }
            ?.let {
                (it.data as ZDPAttachmentListData).attachmentStatus = status
                uiHandler?.updateData(it)
            }
    }

    /**
     * Attachment clicks open the preview with the bundle from getBundle; a download request opens
     * the document writer under the same request key, so its result comes back to onResultData.
     */
    override fun doPerform(
        actionKey: String,
        message: ZPlatformPatternData?
    ) {
   super.doPerform(actionKey, message)
        if(actionKey == "onAttachmentClick") {
            navHandler?.startNavigation(ZPlatformNavigationData().add().setNavigationKey("asapAttachmentPreviewBaseScreen").passData(getBundle(actionKey)).build())
        } else if(actionKey == "zpAttachmentDownload") {
            val selectedItem = getSelectedItem()
            val data = selectedItem?.data as? ZDPAttachmentListData
            data?.let { data ->
                var attachmentData = data.attachmentData
                var attachment = attachmentData?.attachment
                attachment?.let {
                    navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(actionKey).setNavigationKey("startDocumentWriter")
                        .setDocumentWriterData(it.name, deskCommonUtil.getAttachmentType(it.name) ?: "document/*")
                        .build())
                }
            }
        }
    }

    /**
     * For attachment clicks, adds the serialized attachment rows and the selected attachment's
     * position so the preview opens on that item.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        if(actionKey == "onAttachmentClick") {
            bundle.putString("attachmentPreviewData", attachmentUtil.parseAttachmentsFromPatternData(attachList))
            val data = getSelectedItem()?.data as? ZDPAttachmentListData
            data?.let {
                bundle.putInt("selectedAttachment", it.attachmentData.attachPos)
            }
        }
        return bundle
    }

}
