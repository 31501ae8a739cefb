package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import android.text.format.DateFormat
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.asap_community.repositorys.CommunityCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class AddEditTicketBinder : ZDPortalEditListBinder() {

    private var sectionsList: ArrayList<TicketSection>? = null
    private var ccField: TicketField? = null
    private lateinit var appContext: Context
    private lateinit var deptId : String
    private lateinit var layoutId : String
    private lateinit var apiRepository : TicketsAPIRepo
    private lateinit var patternDataMap : LinkedHashMap<String,ZPlatformContentPatternData>
    private lateinit var layoutRulesList : ArrayList<LayoutRule>
    internal lateinit var ticketUtil : TicketUtil

    internal var isTicketEdit = false

    private lateinit var currentTemplatesList : ArrayList<TicketTemplate>
    private var prevTempId : String? = null
    private lateinit var currentValidationRules : ArrayList<ValidationRule>
    private lateinit var accountsList : ArrayList<ASAPAccount>
    private lateinit var productsList : ArrayList<Product>



    private var preFillTicketFieldsList : List<PreFillTicketField>? = null

    private var exception : ZDPortalException? = null

    private var ticketResFromSearch : Ticket? = null

    // For one specific org, searches for an open ticket with the same grievance sub type before applying the change
    private fun checkForTNAppDuplicateTicket(
        changedValue: String,
        apiName: String,
        skipValueChange: Boolean,
        changedPatternData: ZPlatformContentPatternData?,
        prop: FieldProperty?,
        skipLayoutRules: Boolean
    ) : Boolean {
        if(60006847101L == prefUtil.orgId && "cf_grievance_sub_type_tunai_kurai_vakaipatu" == apiName && "-None-" != changedValue) {
            // The loader is hidden again in both callbacks before anything else happens.
            uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,true)
            val data = HashMap<String,String>()

            // The dollar sign is escaped, so the literal text "${OPEN}" is sent rather than a
            // Kotlin template.
            data["status"] = "\${OPEN}"
            data["customField1"] = "$apiName:$changedValue"
            if(!TextUtils.isEmpty(prefUtil.departmentId)) {
                data["departmentId"] = prefUtil.departmentId
            }

            ZDPortalTicketsAPI.searchTickets(object : ZDPortalCallback.TicketsCallback{
                override fun onTicketsListDownloaded(list: TicketsList) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,false)
                    if(list.data != null && list.data.isNotEmpty()) {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn().setRequestKey("duplicateTicketFound").add()
                                .setNavigationKey("asapNonDismissibleAlertDialogScreen")
                                .passData(getBundle("duplicateTicketFound"))
                                .build()
                        )
                        // Only the first match is kept; the alert screen is opened before this is
                        // stored.
                        ticketResFromSearch = list.data[0]
                    }
                    else {
                        doLayoutRuleOnPropChange(
                            skipValueChange,
                            changedPatternData,
                            prop,
                            skipLayoutRules
                        )
                    }
                }

                override fun onException(ex: ZDPortalException) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,false)
                    // A failed search does not block the change; the flow continues as if no
                    // duplicate exists.
                    doLayoutRuleOnPropChange(
                        skipValueChange,
                        changedPatternData,
                        prop,
                        skipLayoutRules
                    )
                }
            },data)
            // Returning true tells the caller the change is handled here: layout rules then run
            // inside the search callback, and they are skipped when a duplicate is found.
            return true
        }
        return false
    }

    private fun checkLayoutTypeAndResetValues(pattern : String, prop : FieldProperty? , skipUIUpdate: Boolean){
        if(prop == null)
            return
        var value = ""
        var editable = true
        val ticketField = prop.ticketField
        if(isTicketEdit) {
             // Edit mode keeps the ticket's existing value and ignores prefill, so the field stays
             // editable.
             value = getFieldVal(prop, pattern) ?: ""
        }
        else {
            val apiName = ticketField!!.apiName
            var preFillTicketField : PreFillTicketField? = null
            val idx = isAvailableInPreFillTicketFields(apiName)
            if (idx != -1){
                preFillTicketField = preFillTicketFieldsList!![idx]
                editable = preFillTicketField.isEditable
            }
            // Order of precedence: a prefilled list (as its toString, such as "[a, b]"), then a
            // prefilled string, then the field default, then empty.
            value = (preFillTicketField?.fieldValue as? List<String>)?.toString() ?: (preFillTicketField?.fieldValue as? String) ?: ticketField.defaultValue ?: ""
            when(ticketField.type) {
                "Multiselect" , "Picklist" ->{
                    // For pick lists, a value already selected wins over the prefill and the
                    // default.
                    value = prop.selectedValue ?: value
                }
                "DateTime"->{
                    value = ticketUtil.parseServerDateTime(context, value)
                }
            }
            if (ticketField.type == "DateTime") {
                value = ticketUtil.parseServerDateTime(context, value)
            }
        }

        changeValueOfTicketProp(pattern, value, avoidUIChange = false, skipUIUpdate = skipUIUpdate)

        // A field is disabled only when its prefill entry marks it not editable.
        patternDataMap[pattern]?.let { checkAndDisableField(editable, it) }
    }

    private fun checkVisibilityAndEnableError(prop: FieldProperty?, changedPattern: String) : Boolean{
        if (prop?.ticketField != null) {
                // Read-only or hidden fields keep their error state; true means the error was
                // cleared.
                if (!prop.readOnly && !prop.hidden) {
                    enableDisableError(prop.ticketField.apiName, changedPattern, enable = false)
                    return true
                }
            return false
        }
        return false
    }

    private fun doLayoutRuleOnPropChange(skipValueChange: Boolean, changedPatternData: ZPlatformContentPatternData?, prop: FieldProperty?, skipLayoutRules: Boolean) {
        if(!skipValueChange) {
            uiHandler?.updateData(changedPatternData)
        }
        // Dependency mapping always runs, after the UI update and before layout rules.
        handleDependencyMapping(prop, skipLayoutRules)
        if(!skipLayoutRules) {
            checkAndApplyLayoutRules()
        }
    }

    private fun fetchAccounts(dispatchGroup: ASAPDispatcherGroup) {
        // Every fetch enters the group before its request and leaves it in its callback; the group
        // completes only when each enter has a matching leave.
        dispatchGroup.enter()
        apiRepository.fetchAccounts(1,null, { list, _ ->
            accountsList.addAll(list)
            dispatchGroup.leave()
        })
    }

    private fun fetchLayoutRulesList(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchLayoutRules(deptId,layoutId,
            { list ->
                layoutRulesList.clear()
                list?.let {layoutRulesList.addAll(it)}
                dispatchGroup.leave()
            })
    }

    private fun fetchProducts(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchProducts(deptId, null, 1,
            { list: ArrayList<Product>, _ ->
                productsList.addAll(list)
                dispatchGroup.leave()
            },LeaveGroupOnFailure(dispatchGroup))
    }

    private fun fetchTemplateAndFillFields(id: String) {
        showLoader()
        ZDPortalTicketsAPI.getTemplateDetails(CommunityCallbackHandler(apiRepository,  { templateDetails ->
            val preFillTicketFields = getPreFillTicketFiledsListForTemplate(templateDetails, ArrayList())
            // The template id is recorded only after a successful fetch, so a failure keeps the
            // previous id.
            prevTempId = id
            preFillValues(preFillTicketFields, isTemplate = true)
            hideLoader()
        }, {
            hideLoader()
        }, 2),id, null)
    }

    private fun fetchTicketFields(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchTicketFields(deptId,layoutId, { ticketFieldsList ->
            for (ticketField in ticketFieldsList) {
                if(ticketField.name == "secondaryContacts") {
                    if(prefUtil.isUserSignedIn && ticketField.isReadOnly.not()) {
                        // The id and apiName are replaced with "secondaryContacts", so later
                        // lookups by apiName use that name. It becomes the CC field only for
                        // signed-in users when it is editable.
                        ticketField.id = ticketField.name
                        ticketField.apiName = ticketField.name
                        ccField = ticketField
                    }
                }
            }
            dispatchGroup.leave()
        }, LeaveGroupOnFailureChecked(dispatchGroup))
    }

    private fun fetchTicketForm(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchTicketSections(deptId,layoutId, { sections ->
            sectionsList = sections
            dispatchGroup.leave()
        }, {
            // The failure is recorded instead of thrown, and the group is still left so that
            // waiting code can finish.
            exception = it
            dispatchGroup.leave()
        })
    }

    private fun fetchTicketTemplates(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchTemplates(deptId, layoutId, 1, { list ->
            currentTemplatesList.clear()
            list?.let { currentTemplatesList.addAll(list) }
            dispatchGroup.leave()
        })
    }

    private fun fetchValidationRulesList(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.getRulesForLayout(deptId, layoutId, {list ->
            currentValidationRules.clear()
            if(list != null) {
                currentValidationRules.addAll(list)
            }
            dispatchGroup.leave()
        })
    }

    private fun formatDateFromPlatform(year :Int , month : Int, day : Int) : String{
        val inputFormat = SimpleDateFormat("dd-MM-yyyy",deskCommonUtil.locale)
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        // Calendar months are zero-based, so platform month 1 becomes Calendar.JANUARY (0). Day 5,
        // month 3 gives "05-03-" followed by the year.
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DAY_OF_MONTH] = day
        val newdate = cal.time
        return inputFormat.format(newdate)
    }

    private fun formatTimeFromPlatform(hour: Int, minute: Int) : String {
        val is24Hr = DateFormat.is24HourFormat(context)
        val inputFormat : SimpleDateFormat =
            if(is24Hr)
                SimpleDateFormat("HH:mm")
            else
                SimpleDateFormat("hh:mm a")

        // Only hour and minute are set on the current date, and only they are formatted. Hour 14,
        // minute 5 gives "14:05", or "02:05" plus the locale's PM marker in 12-hour mode.
        val date = Date()
        date.hours = hour
        date.minutes = minute
        return inputFormat.format(date)
    }



}
