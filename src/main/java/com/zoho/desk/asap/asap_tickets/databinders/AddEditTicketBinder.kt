/*
 * Drives the add-ticket and edit-ticket form: it loads a department's layout data, builds one list
 * row per field, keeps each field's current value in a FieldProperty, and sends the ticket on
 * submit. getZPlatformEditListData runs the fetches in parallel through an ASAPDispatcherGroup.
 * Its notify block then fills patternDataMap, which holds the ordered rows, and propertyMap, which
 * holds the values that rule conditions read. After the list is drawn, onListRendered resolves
 * dependency mappings, runs checkAndApplyLayoutRules and writes pre-filled values. From then on
 * every value change goes through changeValueOfTicketProp, which may redraw the row, update
 * dependent rows and re-run the layout rules. On submit, checkAndSend checks each editable row,
 * runs the validation rules, and posts through createTicket, createGuestTicket or updateTicket.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Patterns
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.ASAPTicket
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRuleAction
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.response.ValidationRuleAction
import com.zoho.desk.asap.api.response.ValidationRuleCondition
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.GuestTicketCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketDetailsListener
import com.zoho.desk.asap.asap_tickets.repositorys.TemplateDetailsHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Form state is read from the Bundle passed to initialize; the primary constructor only keeps the
 * Context as appContext.
 */
class AddEditTicketBinder(c: Context) : ZDPortalEditListBinder(c) {

    constructor(context:Context, ticket:ASAPTicket?, ticketFieldName:String?, fileName:String?, relatedArticleId:String?) : this(context)

    /**
     * Set in initialize when a ticketDetails JSON is passed. It turns off the template and account
     * fetches, the hidden-field handling and the department and layout keys in the request, and
     * makes submit call updateTicket.
     */
    internal var isTicketEdit = false
    /**
     * Filled by fetchTicketForm. If it is still null when the group finishes, the sections request
     * failed, and the notify block reports exception instead of building the form.
     */
    private var sectionsList: ArrayList<TicketSection>? = null
    /**
     * Values supplied ahead of time for the current department and layout. For a new ticket,
     * loading replaces it with only the entries that passed the type checks in
     * getZPlatformEditListData.
     */
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    /**
     * Failure captured by fetchTicketForm; it is reported once through onFail and then cleared.
     */
    private var exception: ZDPortalException? = null
    /**
     * The secondaryContacts field. It is kept only for a signed-in user and only when the field
     * isn't read-only, and it becomes the first row of the form.
     */
    private var ccField: TicketField? = null
    /**
     * Set once the form rows are built; needToShowAlert returns it.
     */
    private var isDataLoaded = false
    private var isFromOrientationChange = false
    private var prevTempId: String? = null
    /**
     * The ticket being edited, parsed from the Bundle. Edit mode reads the existing values and the
     * update id from it.
     */
    private var ticketDetails: Ticket? = null


    private var appContext: Context = c
    /**
     * Maps a field id to its apiName, so that dependency mappings, which are keyed by field id,
     * can find the row in patternDataMap.
     */
    private var fieldIdNameMap : LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Every list row, keyed by apiName, or by section name for section rows. Insertion order is
     * display order, so an index into its keys is a list position that scrollToPosition can use.
     */
    private var patternDataMap : LinkedHashMap<String, ZPlatformContentPatternData> = LinkedHashMap()
    /**
     * Values that layout and validation rule conditions are checked against. Besides the rendered
     * rows it holds email and contactId for a signed-in user, the edit-only fields that aren't
     * shown, and hidden fields that got a pre-filled value.
     */
    private var propertyMap : LinkedHashMap<String, FieldProperty> = LinkedHashMap()
    /**
     * Standard fields a guest may fill; isAllowedField accepts custom fields regardless of this
     * list.
     */
    private val unauthenticatedFields = arrayListOf("subject", "uploads", "contactName", "phone", "email", "description", "productId", "classification", "priority", "customFields", "category", "subCategory", "language")
    /**
     * Standard fields for a signed-in user. contactName and email are absent here; for a signed-in
     * user those values come from prefUtil in getZPlatformEditListData.
     */
    private val authenticatedFields =  arrayListOf("subject", "uploads", "phone", "description", "productId", "classification", "priority", "customFields", "customFields", "category", "subCategory", "language")
    /**
     * Set to one of the two lists above at load time, based on sign-in state.
     */
    private var allowedFields = arrayListOf<String>()
    /**
     * Fields allowed for this user but hidden by the layout configuration. On a new ticket they
     * are not shown; checkAndSend sends them with their stored pre-filled values.
     */
    private var hiddenFieldsToCheckForPreFill = arrayListOf<TicketField>()
    /**
     * Snapshot of the rows that were visible when the current layout rule run started.
     * applyLayoutRules only resets the values of rows that are missing from it, and the run
     * repeats while the visible set keeps changing.
     */
    private val currentVisibleViews: HashMap<String, ZPlatformContentPatternData> = HashMap()
    /**
     * First ticket found by the duplicate search; it is opened if the user confirms the alert.
     */
    private var ticketResFromSearch: Ticket? = null

    /**
     * Handles results from screens this binder opened, keyed by the request key it passed when
     * navigating.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when(requestKey){
            "navigateToKBArticle"->{
                // A returned changedTxt is text typed on the related-article screen and becomes
                // the new subject; without it, the result carries the article the user picked.
                val fProp = patternDataMap["subject"]?.data as? FieldProperty
                val subjectField =fProp?.ticketField
                // Clears any earlier subject error, then passes the empty-field message with a
                // flag. The flag is true when the returned text isn't blank or the subject isn't
                // mandatory, so only a blank mandatory subject gets false, the value this binder
                // passes for a field in error.
                enableDisableError("subject", "",true)
                enableDisableError("subject", deskCommonUtil.getString(context,R.string.DeskPortal_Errormsg_custom_filed_empty, subjectField?.getDisplayLabel()),data?.getString("changedTxt")?.isNotBlank()?:false || subjectField?.isMandatory()?.not()?:true)
                data?.getString("changedTxt")?.let {
                    // true means the row is not redrawn; the value still goes through dependency
                    // handling and the layout rules.
                    changePropValAndApplyLR("subject",it, true)
                } ?: run{
                    popupListBinderSelectedArticle = Gson().fromJson(data?.getString("selectedArticle"), object: TypeToken<KBArticle>() {}.type)
                }
            }
            "openLookup", "openPickList", "openMultiPickList"->{
                // fieldClicked was recorded in doPerform before the picker opened, so the result
                // applies to that field. A single value, an id and a list of values may each be
                // present, and each one is applied.
                data?.let {
                    val value = it.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)
                    value?.let { it1 ->
                        fieldClicked?.let { it2 ->
                            changeValueOfTicketProp(it2, it1, false, false)
                        }
                    }
                    val selectedId = it.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)
                    // Account and product rows show a name but are sent by id, so the id is kept
                    // in the matching current*Id field; checkAndSend writes these ids over the
                    // displayed text. Choosing a template also fetches it and fills the form from
                    // it.
                    selectedId?.let { it1 ->
                        when(fieldClicked){
                            "accountId"->currentAccountId = it1
                            "template"->{
                                currentTemplateId = it1
                                fetchTemplateAndFillFields(it1)
                            }
                            "productId"->currentProductId = it1
                        }
                    }
                    // Multi-select pickers return a list; changeValueOfTicketProp joins it with
                    // commas.
                    val values = it.getStringArrayList("selectedValues")
                    values?.let { it1 ->
                        fieldClicked?.let { it2 ->
                            changeValueOfTicketProp(it2, it1, false, false)
                        }
                    }
                }
            }
            "duplicateTicketFound" -> {
                // Open the found ticket when confirmed, otherwise go back to the previous screen
                var job : Job? = null
                // A job exists only when the alert was confirmed and a found ticket is stored.
                // With no job the back path runs, so a confirmed alert with no stored ticket also
                // goes back. Both paths wait one second on the main thread.
                if(data?.getString("alertRes")=="zdp_alert_ok") {
                    job = ticketResFromSearch?.let { CoroutineScope(Dispatchers.Main).launch { delay(1000)
                        navigateToTicketDetails(it)}}
                }
                job ?: run {  CoroutineScope(Dispatchers.Main).launch {
                    delay(1000)
                    canNavigateToPreviousBinder = true
                    navHandler?.onBackPressed()
                } }
            }
        }
    }

    internal var ticketUtil = TicketUtil.getInstance()

    /**
     * Repository for the layout, field, rule, template, account and product requests made while
     * loading.
     */
    private var apiRepository : TicketsAPIRepo = TicketUtil.getInstance().getAPIRepoInstance(appContext)
    private var validationUtil : ValidationUtil = ValidationUtil(appContext)
    /**
     * Ids behind the rows that display names. They stay null until a value is picked,
     * pre-selected, or read from the ticket.
     */
    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    private var currentTemplateId: String? = null
    /**
     * Both start at "-1". A layoutId of "-1" on a new ticket makes getZPlatformEditListData fetch
     * the department's layouts and pick one first.
     */
    private var deptId: String = "-1"
    private var layoutId: String = "-1"
    /**
     * Rules evaluated by checkAndApplyLayoutRules; each fetch replaces the list.
     */
    private var layoutRulesList = arrayListOf<LayoutRule>()
    /**
     * When this list is not empty, a template picker row is added near the top of the form.
     */
    private var currentTemplatesList : ArrayList<TicketTemplate> = arrayListOf()
    /**
     * Editor for the description row. Each content change is written straight to the description
     * property and its mandatory error is refreshed; on submit, checkForDescriptionExtraClass asks
     * it for the content with tags removed.
     */
    private var descWebViewHandler: ZDPortalWebViewBinder = ZDPortalWebViewBinder(context, null, onContentChange = { changedContent: String ->
        val dFieldProp = patternDataMap["description"]?.data as? FieldProperty
        dFieldProp?.value = changedContent
        enableDisableError("description", "",true)
        if(changedContent.isBlank()){
            dFieldProp?.ticketField?.let {
                if (it.isMandatory()) {
                    enableDisableError("description", deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_custom_filed_empty, (dFieldProp?.ticketField?.getDisplayLabel())), false)
                }
            }
        }
        changePropValAndApplyLR("description",changedContent, true)
    })
    /**
     * Contacts shown as CC chips. In edit mode it is filled from contactsData in initialize,
     * before the form loads.
     */
    private var currentContacts: ArrayList<ASAPContact> = arrayListOf<ASAPContact>()
    /**
     * apiName of the field whose picker is open. getBundle and onResultData both read it, so it
     * must be set before navigating.
     */
    private var fieldClicked : String? = null
    /**
     * CC chip editor. Its callback flag is passed negated as the error flag for the
     * secondaryContacts row, together with the invalid-email message.
     */
    private var chipListBinder: CCChipListBinder = CCChipListBinder(appContext, currentContacts, true) {
        enableDisableError("secondaryContacts",  deskCommonUtil.getString(context,R.string.DeskPortal_Errormsg_invalid_email), !it)
    }

    private val htmlConversionKeys : HashMap<String, String> = HashMap()

    /**
     * Validation rules for this layout; they are checked only on submit.
     */
    private var currentValidationRules : ArrayList<ValidationRule> = arrayListOf()

    /**
     * accountsList decides whether an accountId row is shown and which PRIMARY account is
     * preselected; productsList lets a numeric product id be shown as its productName.
     */
    private var accountsList = arrayListOf<ASAPAccount>()
    private var productsList = arrayListOf<Product>()


    /**
     * Read from isDeptFinished and isLayoutFinished, default true. false means that selection
     * screen can still be reached, so setResultToBinders pops back to it after a submit.
     */
    private var isDeptClosed : Boolean = true
    private var isLayoutClosed : Boolean = true
    /**
     * One ChipListBinder per multi-select row, keyed by the row's uniqueId, so a redrawn row
     * reuses the same binder and its tags.
     */
    private var multiSelectValuesBridge : HashMap<String, ChipListBinder> = HashMap()
    /**
     * Chip edits reach the property with isCheckShowFields true, so the row isn't redrawn, but
     * dependency handling and the layout rules still run.
     */
    private val multiselectOnValuesChange : (String, List<String>) -> Unit = { fieldId, currentValues ->
        changeValueOfTicketProp(fieldId, currentValues, true, false)
    }

    /**
     * Article picked on the related-article screen; it is sent as articleId when
     * zpRelatedArticleClicked opens it.
     */
    private var popupListBinderSelectedArticle: KBArticle? = null

    /**
     * In edit mode these fields get no row; isAllowedField stores their ticket values in
     * propertyMap so rule conditions can still read them.
     */
    private var editTicketFields = arrayListOf("subject", "description", "accountId")


    // For one particular org, department and layout, copies some custom field values under
    // other keys and extracts the codes written in parentheses into their own fields.
    private fun checkAndPopulateExtraInfoForTNAppTickets(customFieldMap: JsonObject, jsonObject: HashMap<String, Any>) {
        // Everything below applies only when the org id, department id and layout id all equal
        // these fixed values; for any other form, both maps are left as they are.
        if (prefUtil.orgId == 60006847101 && deptId == "35665000000010772" && layoutId == "35665000000011350") {
            // A value is copied under its second key only when the source key exists.
            if (customFieldMap["cf_revenue_village_varuvay_kiramam"] != null) {
                customFieldMap.add(
                    "cf_revenue_village_1",
                    customFieldMap["cf_revenue_village_varuvay_kiramam"]
                )
            }
            if (customFieldMap["cf_village_panchayat_1"] != null) {
                customFieldMap.add(
                    "cf_village_panchayat_2",
                    customFieldMap["cf_village_panchayat_1"]
                )
            }
            if (customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"] != null && customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"].asString != null) {
                val boardName =
                    customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                        .asString
                // The text between the first "(" and the first ")" is stored as the code: "Name
                // (AB1)" gives "AB1". "Name ()" or ")x(" adds nothing, because at least one
                // character must lie between the brackets.
                if (boardName?.contains("(") == true && boardName?.contains(")") == true) {
                    val openIndex =
                        customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                            .asString
                            ?.indexOf('(') ?: 0
                    val closeIndex =
                        customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                            .asString?.indexOf(")")
                            ?: 0
                    if (openIndex + 1 < closeIndex) {
                        val extractedName = customFieldMap["cf_government_department_kurai_totarputaiya_aracu_tur"]
                            .asString?.substring(openIndex + 1, closeIndex)
                        customFieldMap.addProperty("cf_department_code", extractedName)
                    }
                }
            }
            if (customFieldMap["cf_district_1"] != null && customFieldMap["cf_district_1"]
                    .asString != null
            ) {
                val boardName = customFieldMap["cf_district_1"].asString
                if (boardName?.contains("(") == true && boardName?.contains(")") == true) {
                    val openIndex =
                        customFieldMap["cf_district_1"].asString?.indexOf('(') ?: 0
                    val closeIndex =
                        customFieldMap["cf_district_1"].asString?.indexOf(")")
                            ?: 0
                    if (openIndex + 1 < closeIndex) {
                        val extractedName = customFieldMap["cf_district_1"]
                            .asString?.substring(openIndex + 1, closeIndex)
                        customFieldMap.addProperty("cf_district_code", extractedName)
                    }
                }
            }
            // Stores the object as cf even when it was empty; sendMap only received cf earlier
            // when it had entries.
            jsonObject["cf"] = customFieldMap
        }
    }

    /**
     * Runs on submitTicket. It checks every editable row in list order, builds the request map,
     * then lets the validation rules decide whether the ticket is sent.
     */
    private fun checkAndSend(){
        // sendMap carries standard fields at the top level; customFieldMap collects the custom
        // fields and is added as cf.
        var sendMap = HashMap<String, Any>()
        var customFieldMap = JsonObject()
        // Department and layout are sent only when creating a ticket; an update leaves the
        // ticket's own values.
        if(!isTicketEdit) {
            sendMap["departmentId"] = deptId
            sendMap["layoutId"] = layoutId
        }

        // First field that failed validation; the list is scrolled to it
        var fieldProperty: FieldProperty? = null
        // Stays false once any check fails. Every row is still checked, so each failing row shows
        // its own error.
        var isValid = true

        // Non-FieldProperty rows are skipped, and the template, excluded and disabled rows are
        // never sent.
        for ((_, contentPatternData) in patternDataMap) {
            if ((contentPatternData.data as? FieldProperty) != null) {
                val fieldPropertyItem = contentPatternData.data as FieldProperty
                val ticketField = fieldPropertyItem.field ?: continue;
                val fieldApiName = ticketField.apiName ?: continue;
                if(fieldApiName == "template" || fieldPropertyItem.excluded || fieldPropertyItem.disabled)
                    continue


                (fieldPropertyItem.value ?: "").let { fieldPropertyItem.value = it }
                // The description is checked against the field's maxLength; a longer text fails
                // with the invalid-field message.
                if ("description" == fieldApiName) {
                    if (fieldPropertyItem.value != null && fieldPropertyItem.value!!.length > ticketField.maxLength) {
                        if (fieldProperty == null) {
                            fieldProperty = fieldPropertyItem
                        }
                        enableDisableError(fieldApiName, this.deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_field_invalid, ticketField.displayLabel), false)
                        isValid = false
                    }
                }
                when(ticketField.type ?: ""){
                    "Picklist","Multiselect" -> {
                        // The "-None-" picker placeholder counts as no value, so a mandatory
                        // picker left on it fails the required check below.
                        if ("-None-" == fieldPropertyItem.value) {
                            fieldPropertyItem.value = ""
                        }
                    }
                    "Date" -> {
                        // validationUtil converts the date first; the format checks below run on
                        // the converted text.
                        fieldPropertyItem.value = validationUtil.formatDate(fieldPropertyItem.value!!)
                    }
                    "DateTime" -> {
                        fieldPropertyItem.value = validationUtil.formatDateTime(fieldPropertyItem.value!!)
                    }
                    "Boolean" -> {
                        // A mandatory Boolean is a checkbox that must be ticked: null, "false" or
                        // any other text that isn't "true" fails.
                        if(ticketField.isMandatory) {
                            if (fieldPropertyItem.value == null || !fieldPropertyItem.value!!.toBoolean()) {
                                enableDisableError(fieldApiName, this.deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_custom_filed_empty, ticketField.displayLabel), false)
                                if (fieldProperty == null) {
                                    fieldProperty = fieldPropertyItem
                                }
                                isValid = false
                            }
                        }
                    }
                }


                // forceRequired makes a field required here even when the layout doesn't mark it
                // mandatory.
                if (ticketField.isMandatory || fieldPropertyItem.forceRequired) {
                    if (fieldPropertyItem.value == null || fieldPropertyItem.value!!.isBlank() ) {
                        enableDisableError(fieldApiName, this.deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_custom_filed_empty, ticketField.displayLabel), false)
                        if (fieldProperty == null) {
                            fieldProperty = fieldPropertyItem
                        }
                        isValid = false
                    }
                }


                // Format checks run only on non-blank values, so an empty optional field passes.
                fieldPropertyItem.value?.let {
                    if(it.isNotBlank()){
                        // checkResult is true when the value does not match its type's format.
                        val checkResult :Boolean = when(ticketField.type?:"") {
                            "Number" -> {
                                !TextUtils.isDigitsOnly(it)
                            }
                            "Percent" -> {
                                // Digits with an optional fraction and an optional trailing %:
                                // "12" and "12.5%" pass, while "12." and "-3" fail.
                                val pattern = "^\\d+(\\.\\d+)?(%)?$"
                                val regex = Pattern.compile(pattern)
                                !regex.matcher(it).matches()
                            }
                            "Decimal", "Currency" -> {
                                // The fraction may have from 1 to decimalPlaces digits. With
                                // decimalPlaces 2, "10", "10.5" and "10.25" pass, while "10.255",
                                // "10." and "-1" fail.
                                val decimalRegex = "^\\d+(\\.\\d{1,${ticketField.decimalPlaces}})?$"
                                val pattern = decimalRegex
                                val regex = Pattern.compile(pattern)
                                !regex.matcher(it).matches()
                            }
                            "Url" -> {
                                !Patterns.WEB_URL.matcher(it).matches()
                            }
                            "Email" -> {
                                !Patterns.EMAIL_ADDRESS.matcher(it).matches()
                            }
                            "Phone" -> {
                                !Patterns.PHONE.matcher(it).matches()
                            }
                            "Date" -> {
                                // Date must parse as dd-MM-yyyy, and DateTime as the ISO form with
                                // milliseconds and a literal Z; any ParseException marks the value
                                // as invalid.
                                try {
                                    val sd = SimpleDateFormat("dd-MM-yyyy")
                                    sd.parse(it)
                                    false
                                } catch (parseException: ParseException) {
                                    true
                                }
                            }
                            "DateTime" -> {
                                try {
                                    val sd = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                    sd.parse(it)
                                    false
                                } catch (parseException: ParseException) {
                                    true
                                }
                            }
                            else -> false
                        }
                        if (checkResult) {
                            if (fieldProperty == null)
                                fieldProperty =fieldPropertyItem
                            this.enableDisableError(fieldApiName, this.deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_field_invalid, ticketField.displayLabel), false)
                            isValid = false
                        }
                    }
                }
                // The value is added even when the row failed a check; the request is sent only if
                // isValid stays true.
                if (ticketField.isCustomField)
                    customFieldMap.addProperty(fieldApiName, fieldPropertyItem.value!!)
                else
                    sendMap[fieldApiName] = fieldPropertyItem.value!!
            }
        }

        // The lookup ids overwrite the displayed names that the loop wrote for productId and
        // accountId.
        if(currentProductId != null)
            sendMap["productId"] = currentProductId!!
        if(currentAccountId != null)
            sendMap["accountId"] = currentAccountId!!

        // Hidden fields are sent with their pre-filled values for the current department and layout
        if(!isTicketEdit) {
            // New tickets only. A hidden field with no stored value for this department and layout
            // is left out of the request.
            if (hiddenFieldsToCheckForPreFill.isNotEmpty()) {
                ticketUtil.preFillTicketFields[deptId]?.let { preFillTicketFields ->
                    if (preFillTicketFields.containsKey(layoutId)) {
                        val currentTicketFields = preFillTicketFields[layoutId]
                        currentTicketFields?.let { it ->
                            for (hiddenField in hiddenFieldsToCheckForPreFill) {
                                val hiddenApiName = hiddenField.apiName!!
                                val position = isAvailableInPreFillTicketFields(it, hiddenApiName)
                                if (position != -1) {
                                    val preFilledValue = it[position].fieldValue
                                    // DateTime and Date values go through
                                    // getValueOfTicketFieldValue before they are sent.
                                    val value = getValueOfTicketFieldValue(preFilledValue,
                                        "DateTime".equals(hiddenField.type,true),
                                        "Date".equals(hiddenField.type,true) )

                                    if(hiddenField.isCustomField)
                                        customFieldMap.addProperty(hiddenApiName,value)
                                    else
                                        sendMap[hiddenApiName] = value
                                }
                            }

                        }
                    }
                }
            }
        }

        if (customFieldMap.size() > 0)
            sendMap["cf"] = customFieldMap

        // Scrolls to the first failing row; its position is its index among patternDataMap's keys,
        // so the third key gives position 2. When nothing failed the name is null, which isn't
        // among the keys, so no scroll happens.
        val keysList = ArrayList(patternDataMap.keys)
        if (keysList.indexOf(fieldProperty?.field?.apiName) != -1)
            this.uiHandler?.scrollToPosition(keysList.indexOf(fieldProperty?.field?.apiName), true)
        // The validation rules run only after every row passes; their completion sends the ticket
        // when no rule failed.
        if (isValid) {
            this.isValidationRuleAppliedNew(patternDataMap, { status, reRender, field ->
                if (!status) {
                    // Marks loading and redraws the top bar before the request starts.
                    isdataloading = true
                    this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    this.showLoader()
                    // The request takes the contact under contactName, so a contactId entry is
                    // moved there.
                    if(sendMap["contactId"] != null) {
                        sendMap["contactName"] = sendMap["contactId"] as String
                        sendMap.remove("contactId")
                    }
                    // Attachments the user removed are deleted now, and the response ids of the
                    // remaining uploads go in as uploads.
                    for (id in toDelete)
                        deleteAttachments(id)
                    val uploads = ArrayList<String>()
                    for ((_, value) in uploadedAttachment)
                        uploads.add(value.responseId)
                    if(uploads.isNotEmpty())
                        sendMap["uploads"] = uploads
                    // A signed-in user always sends secondaryContacts, as an empty list when no CC
                    // chip is left.
                    var secondaryContacts : Any = emptyList<String>()
                    if(chipListBinder.contacts.isNotEmpty()){
                        val list = arrayListOf<String>()
                        chipListBinder.contacts.forEach {
                            list.add(it.id)
                        }
                        secondaryContacts = list
                    }
                    if (prefUtil.isUserSignedIn())
                        sendMap["secondaryContacts"] = secondaryContacts

                    // The org-specific extras are added last, just before the description is
                    // stripped of tags and the request goes out.
                    checkAndPopulateExtraInfoForTNAppTickets(customFieldMap, sendMap)
                    checkForDescriptionExtraClass(sendMap,AddEditTicketSuccessHandler(this),AddEditTicketFailureHandler(this))
                }
                // reRender is only true together with a failure, when a rule failed without
                // showing an error on a visible row; the toast explains why nothing was sent.
                if (reRender)
                    this.uiHandler?.showToast(this.deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_addTicket_validation_failure))

                // Scrolls to the row whose rule error was shown, if there is one.
                val keysList = ArrayList(patternDataMap.keys)
                if (keysList.indexOf(field?.field?.apiName) != -1)
                    this.uiHandler?.scrollToPosition(keysList.indexOf(field?.field?.apiName), true)

            })
        }
    }

    /**
     * Flattens a template's JSON into name/value entries appended to list, walking nested objects
     * recursively. jsonObject must not be null.
     */
    private fun getPreFillTicketFiledsListForTemplate(jsonObject: JsonObject?, list: ArrayList<PreFillTicketField>):ArrayList<PreFillTicketField>{
        for (key in jsonObject!!.keySet()) {
            val jsonElement = jsonObject[key]
            var data:Any? =null
            try{
                // For a nested object, its keys are collected first. The object itself is then
                // also added under its own key: Gson's getAsString throws for an object, so data
                // keeps the object.
                val jsonObject = jsonElement.asJsonObject
                data = jsonObject
                try {
                    getPreFillTicketFiledsListForTemplate(jsonObject, list)
                }catch (e: Exception){
                    // continue
                }
            }catch(e:Exception){
            }
            // Primitives become strings, and a one-element array yields its element's string.
            // JsonNull and longer arrays throw here and leave data null, so they are skipped.
            try{
                data = jsonElement.asString
            }catch (e: Exception){
            }
            // Email, contact, account and CC keys are never taken from a template; they are
            // matched ignoring case.
            if (data != null && !key.equals("email", true) && !key.equals("contactId", true) && !key.equals("accountId", true) && !key.equals("secondaryContacts", true) ){
                list.add(PreFillTicketField(key,data,true))
            }
        }
        return list
    }

    /**
     * Picks the request by mode: updateTicket for an edit, createTicket for a signed-in user,
     * createGuestTicket otherwise. The same two callbacks receive the result in every case.
     */
    private fun triggerSendAPI(map: HashMap<String, Any>, onSuccess: ((Ticket) -> Unit), onFail: ((ZDPortalException) -> Unit)) {
        if (isTicketEdit) {
            ZDPortalTicketsAPI.updateTicket(TicketDetailsListener(onFail, onSuccess), ticketDetails?.id, map, null)
        } else {
            if (prefUtil.isUserSignedIn()) {
                ZDPortalTicketsAPI.createTicket(
                    GuestTicketCallback(onSuccess, onFail, 1),
                    map,
                    null
                )
            } else {
                ZDPortalTicketsAPI.createGuestTicket(GuestTicketCallback(onSuccess, onFail, 0), map, null)
            }
        }
    }

    /**
     * Fills each view of one row from its FieldProperty, and records the row's error views so that
     * later error updates can reach them.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        var fieldProperty = data.data as? FieldProperty
        val field:TicketField? = fieldProperty?.ticketField
        val section = (data.data as? FieldProperty)?.sectionName
        var maxCharacter = field?.maxLength
        // A maxLength of zero or less means no limit, so null is passed to the views.
        maxCharacter =  if(maxCharacter!=null && maxCharacter > 0) maxCharacter else null
        
        for (viewData in items) {
            
            // The shared renderer runs first for every view; the key-specific code below then
            // overrides what it needs.
            TicketBinderUtil.getInstance(context).renderTicketField(viewData, fieldProperty)
            
            when(viewData.key){
                "zpwarning" -> {
                    field?.let {
                        errorViewMap[it.apiName] = viewData
                    }
                }
                "warningHolder" -> {
                    field?.let {
                        errorViewHolderMap[it.apiName] = viewData
                    }
                }
                "zpediticon" -> {
                    
                    // Picker rows show a down arrow and date rows a calendar icon; disabled
                    // holders hide the icon.
                    var editIconImg = when(field?.type){
                        "Picklist", "Multiselect", "LookUp" -> R.drawable.zdp_ic_down_arrow
                        "Date", "DateTime" -> R.drawable.zdp_ic_date_field
                        else -> null
                    }
                    
                    editIconImg?.let {
                        val drawable = deskCommonUtil.getDrawable(context, it)
                        viewData.setImageData(drawable = drawable)
                    }

                    if(data.patternKey == "DisableHolder" || data.patternKey == "DisableChipHolder" ){
                        viewData.isHide = true
                    }else{
                        viewData.isHide = false
                    }
                }
                "zpmandatorylabel" -> {
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory))
                    // The mandatory mark shows when either the layout (the ticketField) or a
                    // layout rule (the property's isMandatory) makes the field mandatory.
                    viewData.isHide = (field?.isMandatory == false && fieldProperty?.isMandatory == false)
                }
                "ccLabel" -> {
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ccs))
                }
                "zpsection" -> {
                    viewData.setData(TicketBinderUtil.getInstance(context).checkAndTranslateSectionName(section))
                }
                "zpeditfield" ->{
                    
                    viewData.maxCharacter = maxCharacter
                    
                    // patternKey is the field type given when the row was built, or a Disable* key
                    // once checkAndDisableField has run.
                    when(data.patternKey){

                        "Picklist" -> {
                            if (field?.isNested == true){
                                // Nested picklist levels are joined by "::"; only the last level is shown
                                val pickkList = (fieldProperty?.value ?: "").split("::")
                                TicketBinderUtil.getInstance(context).removeEmptyStrings(pickkList).let {
                                    if (it.isNotEmpty()) {
                                        viewData.setData(it[it.size-1].trim().toString())
                                    }
                                }
                            }else {
                                viewData.setData(fieldProperty?.value)
                            }
                        }

                        "Textarea" -> {
                            viewData.setData(fieldProperty?.value, rawData = false)
                        }

                        "Multiselect","DisableChipHolder" -> {
                            
                            // A stored value of "A,B" becomes the tags [A, B], and an empty value
                            // clears them. The tag list is replaced in place, so the same binder
                            // instance keeps serving the row.
                            if (multiSelectValuesBridge[data.uniqueId] == null){
                                multiSelectValuesBridge[data.uniqueId] = ChipListBinder(context, data.uniqueId, null, multiselectOnValuesChange)
                            }
                            viewData.setListDataBridge(multiSelectValuesBridge[data.uniqueId])
                            val listBinder = multiSelectValuesBridge[data.uniqueId]
                            listBinder?.let {
                                val values = if (TextUtils.isEmpty(fieldProperty?.value)) {
                                    ArrayList<String>()
                                } else {
                                    fieldProperty?.value?.split(",")
                                }
                                values?.let {
                                    if (listBinder.tags == null){
                                        listBinder.tags = ArrayList()
                                    }
                                    (listBinder.tags as? ArrayList<String>)?.clear()
                                    (listBinder.tags as? ArrayList<String>)?.addAll(it)
                                }
                                listBinder.uiHandler?.refresh()
                            }
                            
                        }
                        
                        "Date" -> {
                            // The raw Calendar is the date the picker starts at; unparsable text
                            // starts it at the current moment.
                            viewData.setData(fieldProperty?.value, rawData = getRawDataForDate(fieldProperty?.value))
                        }

                        "DateTime" -> {
                            viewData.setData(fieldProperty?.value, rawData = getRawDataForDateTime(fieldProperty?.value))
                        }

                        "Boolean","DisableSwitchHolder" -> {
                            val getText = fieldProperty?.value
                            val tt = field?.defaultValue
                            // The switch is drawn on when either the current value or the field's
                            // default is "true".
                            val show = (getText != null && getText.toBoolean()) || (tt != null && tt.toBoolean())
                            viewData.setData(rawData = show)
                        }

                        else -> {
                            viewData.setData(fieldProperty?.value)
                        }
                    }
                    
                    //CC list
                    if (field?.apiName == "secondaryContacts"){
                        viewData.setListDataBridge(chipListBinder)
                    }
                    //for related articles
                    val fieldName = field?.apiName

                    // A new RelatedArticleBinder is attached to the subject row on each bind when
                    // the knowledge base is available.
                    if (field?.apiName == "subject" && zdpCommonUtil.isKBAvailable()) {
                        viewData.setListDataBridge(RelatedArticleBinder(context, deptId))
                    }
                    // The description row is backed by the shared web view editor, which is
                    // refreshed with the stored value on each bind.
                    if (fieldName.equals("description", true)){
                        viewData.webViewDataBridge = descWebViewHandler
                        descWebViewHandler.updateContent(fieldProperty?.value?.takeIf { it.isNotEmpty() } ?: "")
                    }
                }
            }

        }
        return items
    }

    /**
     * Applies one rule condition's actions to every row in list order. With isCheckShowFields true
     * only false checkCondition results act; otherwise only true results act.
     * checkAndApplyLayoutRules runs the true results second, so their writes win.
     */
    private fun applyLayoutRules(condition: String, fieldIndices: ArrayList<Int>?, layoutRuleAction: LayoutRuleAction?, isCheckShowFields: Boolean) {

        if (layoutRuleAction == null) return

        val showFields = layoutRuleAction.showFields ?: ArrayList<String>()

        val showSections = layoutRuleAction.showSections ?: ArrayList<String>()

        val setMandatoryFields = layoutRuleAction.setMandatoryFields ?: ArrayList<String>()

        // fieldIndices are the propertyMap positions that buildRuleIndexMap produced for this
        // condition.
        val checkResult = ticketUtil!!.checkCondition(condition, fieldIndices)

        if ((isCheckShowFields && !checkResult) || (!isCheckShowFields && checkResult)) {

            var previousVisibleProperty: FieldProperty? = null

            patternDataMap!!.keys.forEach { fieldName ->

                val contentPatternData = patternDataMap!![fieldName]

                val fieldProperty = contentPatternData?.data

                val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null

                var resetValue: Boolean

                if (currentProperty != null) {

                    val showFieldsIndex = showFields.indexOf(fieldName)

                    val showSectionsIndex = showSections.indexOf(currentProperty.sectionId)

                    val mandatoryIndex = setMandatoryFields.indexOf(fieldName)

                    // Whether the row counted as visible before this rule touched it; this decides
                    // whether its value is reset.
                    var previousVisibleFieldOrSection =
                        currentProperty.isShown || currentProperty.isShownBySection

                    // Listed fields and listed sections get the same treatment: isShown or
                    // isShownBySection becomes the negated check result.
                    if (showFieldsIndex != -1) {

                        currentProperty.isShown = !checkResult

                    }

                    if (showSectionsIndex != -1) {

                        currentProperty.isShownBySection = !checkResult

                    }

                    val isForcedField = currentProperty.isForced

                    if (showFieldsIndex != -1 || showSectionsIndex != -1) {

                        if (!isForcedField) {

                            // For a listed field, updateVisibility is true only when checkResult
                            // is true and the last forced row before it (or none) lacks
                            // isShownBySection. For a listed section, it is true when checkResult
                            // is true and the field isn't shown on its own. The negated value goes
                            // to updateListItemVisibility.
                            val updateVisibility = if (showFieldsIndex != -1) {
                                (checkResult && (previousVisibleProperty == null || !previousVisibleProperty!!.isShownBySection))

                            } else if (showSectionsIndex != -1) {
                                (checkResult && !currentProperty.isShown)

                            } else {
                                checkResult
                            }

                            uiHandler?.updateListItemVisibility(contentPatternData!!, !updateVisibility)

                            // A value is reset only for a row that was visible before, is affected
                            // now, and was not in the snapshot taken at the start of the run. The
                            // third argument true reaches changeValueOfTicketProp as
                            // isPropertyOrPatternField, so the reset starts no nested rule run.
                            resetValue =
                                previousVisibleFieldOrSection && updateVisibility && currentVisibleViews[fieldName] == null

                            if (resetValue) {

                                checkLayoutTypeAndResetValues(fieldName, currentProperty, true)

                            }
                        } else {
                            // Forced rows get the negated check result directly, without the
                            // previous-row logic or a value reset.
                            uiHandler?.updateListItemVisibility(contentPatternData!!, !checkResult)
                        }
                    }

                    if (mandatoryIndex != -1) {

                        val isInitiallyMandatory =
                            currentProperty.ticketField?.isMandatory ?: false

                        // Fields that the ticket layout already marks mandatory keep that status;
                        // rules toggle only the optional ones: mandatory while the rule holds.
                        if (!isInitiallyMandatory) {

                            // updateData redraws the row, so bindListItem's mandatory label
                            // follows the new flag.
                            currentProperty.isMandatory = !checkResult

                            uiHandler?.updateData(contentPatternData!!)

                        }
                    }

                    // Records the last forced row, so that listed fields after it are judged
                    // against its isShownBySection.
                    if (isForcedField) {
                        previousVisibleProperty = currentProperty
                    }
                }
            }
        }
    }

    /**
     * Entry point for values coming from the UI. It ignores unknown rows and unchanged values,
     * converts platform date strings, then hands over to changeValueOfTicketProp.
     */
    private fun changePropValAndApplyLR(pattern: String, value: String?, isCheckShowFields: Boolean) {

        val contentPatternData = patternDataMap!![pattern]

        val fieldProperty = contentPatternData?.data

        val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null

        var finalValue = value

        // The comparison uses the incoming text before any date conversion.
        if (currentProperty != null && currentProperty.value != finalValue) {

            if ("Date" == currentProperty.ticketField?.type || "DateTime" == currentProperty.ticketField?.type) {

                // The platform sends dash-separated numbers: year-month-day, or
                // year-month-day-hour-minute. Three parts become dd-MM-yyyy, five parts add the
                // time in the device's clock style, and any other count gives "". A non-numeric
                // part counts as 0.
                val dateTime = finalValue?.split("-")?.map { it.toIntOrNull() }
                val date =
                    if (dateTime != null && dateTime.size == 3)
                        formatDateFromPlatform(dateTime[0] ?: 0, dateTime[1] ?: 0, dateTime[2] ?: 0)
                    else if (dateTime != null && dateTime.size == 5)
                        formatDateFromPlatform(dateTime[0] ?: 0, dateTime[1] ?: 0, dateTime[2] ?: 0) +
                                " " + formatTimeFromPlatform(dateTime[3] ?: 0, dateTime[4] ?: 0)
                    else ""
                finalValue = date
            }

            changeValueOfTicketProp(pattern, finalValue, isCheckShowFields, false)
        }
    }

    /**
     * Central setter for a row's value. It normalises the value by field type and, when the value
     * changed, runs the duplicate check, dependency mapping and layout rules. isCheckShowFields
     * true skips the row's updateData; isPropertyOrPatternField true skips the layout rule run.
     */
    private fun changeValueOfTicketProp(
        pattern: String?,
        value: Any?,
        isCheckShowFields: Boolean,
        isPropertyOrPatternField: Boolean = false
    ) {

        val contentPatternData = patternDataMap!![pattern] ?: return

        val fieldProperty = contentPatternData.data

        // A missing row, or a row whose payload isn't a FieldProperty, ends the call.
        val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null ?: return

        val previousValue = currentProperty.value

        if (currentProperty.ticketField?.type == "LookUp") {

            // A numeric productId is an id from the picker: it becomes currentProductId, and the
            // row shows that product's name, or "" if productsList doesn't hold it. Other lookups
            // keep their current text unless a String arrives.
            if (("productId" == pattern) && value is String && TextUtils.isDigitsOnly(value)) {

                currentProductId = value as? String

                val productsWithSelectedProductId =
                    productsList!!.filter { it.id == currentProductId }

                val productListObj = if (productsWithSelectedProductId.isNotEmpty())
                    ArrayList<Product>(productsWithSelectedProductId) else null

                val finalValue =
                    if (productListObj != null) productListObj.firstOrNull()?.productName ?: ""
                    else ""

                currentProperty.value = finalValue
            } else {
                val finalValue = if (value is String) value.toString() else currentProperty.value
                currentProperty.value = finalValue
            }

        } else if ("Multiselect" == currentProperty.ticketField?.type) {

            // Multi-select values arrive as a list or as a ";"-separated string and are stored
            // comma-separated, so "A;B" and [A, B] both become "A,B". null falls back to the
            // field's default.
            val finalValue = value ?: currentProperty.ticketField?.defaultValue

            val multiSelectArr: ArrayList<String> = when (finalValue) {
                is List<*> -> {
                    val temp = ArrayList<String>()
                    temp.addAll(finalValue.map { it.toString() })
                    temp
                }

                is String -> {
                    ArrayList(finalValue.split(";"))
                }

                else -> {
                    val defaultValue =
                        (currentProperty.ticketField?.defaultValue as? String ?: "").split(";")
                    ArrayList(defaultValue)
                }
            }

            var multiselectString = ""

            multiSelectArr.forEachIndexed { index, value ->
                multiselectString = if (index == 0) multiselectString.plus(value) else multiselectString.plus(",$value")
            }

            currentProperty.value = multiselectString

        } else {
            // Other types store the text of the value, else the field's default, else "".
            val finalValue = (value ?: currentProperty.ticketField?.defaultValue ?: "").toString()
            currentProperty.value = finalValue
        }

        // Nothing further happens when the stored text is unchanged.
        if (previousValue != currentProperty.value) {

            // checkForTNAppDuplicateTicket returns true when it started a search. The follow-up
            // then belongs to its callback, and it is skipped entirely if a duplicate is found.
            val isChangeTNAppDupTicket: Boolean = if (pattern != null) {
                !checkForTNAppDuplicateTicket(
                    currentProperty.value, pattern, isCheckShowFields, contentPatternData, currentProperty, isPropertyOrPatternField
                )
            } else {
                true
            }

            if (isChangeTNAppDupTicket) {
                doLayoutRuleOnPropChange(isCheckShowFields, contentPatternData, currentProperty, isPropertyOrPatternField)

            }

        }
    }

    /**
     * Evaluates all layout rule conditions in two passes over the same flattened condition order,
     * repeats while the set of visible rows changes, then updates the visibility of forced rows.
     * Each repeated call takes a fresh snapshot first.
     */
    private fun checkAndApplyLayoutRules() {

        currentVisibleViews.clear()
        currentVisibleViews.putAll(TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(patternDataMap!!))

        var isChangeLayout = false

        var conditionIndex = 0

        // ruleIndexMap is keyed by a condition's position counted across all rules, so both passes
        // must walk rules and conditions in the same order. For example, rule A with two
        // conditions and rule B with one give indices 0, 1 and 2.
        val ruleIndexMap = validationUtil!!.buildRuleIndexMap(layoutRulesList!!, propertyMap!!)

        layoutRulesList!!.forEach { layoutRule ->

            layoutRule.fieldConditions?.forEach { layoutConditions ->

                val condition = layoutConditions.pattern

                val fieldIndices = ruleIndexMap[conditionIndex]

                applyLayoutRules(condition, fieldIndices, layoutConditions.actions, true)

                conditionIndex++
            }
        }

        // Second pass: the conditions whose check is true act now, after the first pass and over
        // it.
        conditionIndex = 0

        layoutRulesList!!.forEach { layoutRule ->

            layoutRule.fieldConditions?.forEach { layoutConditions ->

                val condition = layoutConditions.pattern

                val fieldIndices = ruleIndexMap[conditionIndex]

                applyLayoutRules(condition, fieldIndices, layoutConditions.actions, false)

                conditionIndex++
            }
        }

        val temp = TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(patternDataMap!!)

        // The before and after sets are compared both ways, so a row that appeared or disappeared
        // triggers another run. return@forEach only moves to the next key; once the flag is set it
        // stays set.
        currentVisibleViews.keys.forEach { patternName ->

            if (!temp.containsKey(patternName)) {
                isChangeLayout = true
                return@forEach
            }

        }

        if (!isChangeLayout) {

            temp.keys.forEach { patternName ->

                if (!currentVisibleViews.containsKey(patternName)) {
                    isChangeLayout = true
                    return@forEach
                }

            }
        }

        if (isChangeLayout) {
            checkAndApplyLayoutRules()
        }

        checkAndShowHideSection()
    }

    /**
     * When the row isn't editable, swaps its pattern key for the matching disabled holder and
     * redraws it. An editable row is left unchanged, so this never re-enables a row.
     */
    private fun checkAndDisableField(isChangePropValOrVisibility: Boolean, contentPatternData: ZPlatformContentPatternData) {

        if (!isChangePropValOrVisibility) {

            when (contentPatternData.patternKey) {

                "Multiselect" -> {
                    contentPatternData.patternKey = "DisableChipHolder"
                }

                "Boolean" -> {
                    contentPatternData.patternKey = "DisableSwitchHolder"
                }

                else -> {
                    contentPatternData.patternKey = "DisableHolder"
                }

            }
            uiHandler?.updateData(contentPatternData)
        }
    }

    /**
     * Collects the distinct dependent field ids from every entry of the field's dependency map, in
     * first-seen order: entries {x, y} and {y, z} give [x, y, z]. Returns the same property.
     */
    private fun checkAndFillDependencyFieldIds(currentProperty: FieldProperty?): FieldProperty? {

        currentProperty?.ticketField?.dependancyMappingResponseMap?.let {

            val temp = ArrayList<String>()

            it.keys.forEach { fieldId ->

                val dataMap = it[fieldId]!!

                dataMap.keys.forEach { dependentFieldId ->

                    if (!temp.contains(dependentFieldId))
                        temp.add(dependentFieldId)
                }
            }

            currentProperty.dependencyFieldIds = temp
        }

        return currentProperty
    }

    /**
     * Shows a forced row when every row after it, up to the next forced row or the end, is
     * visible. A row counts as hidden when it isn't a FieldProperty or has none of isForced,
     * isShown and isShownBySection. Nothing here hides a row. For [H1, a shown, b hidden, H2, c
     * shown], b sets the flag so H1 isn't updated, and H2 is shown at the end; a forced row with
     * nothing after it is shown too.
     */
    private fun checkAndShowHideSection() {

        var lastForcedContentPatternData: ZPlatformContentPatternData? = null

        var hideAllFields = true

        patternDataMap!!.forEach { (_, contentPatternData) ->

            val fieldProperty = contentPatternData?.data

            val currentProperty = if (fieldProperty is FieldProperty) fieldProperty else null

            if ((currentProperty != null && currentProperty.isForced) && lastForcedContentPatternData != contentPatternData) {

                if (!hideAllFields && lastForcedContentPatternData != null) {

                    uiHandler?.updateListItemVisibility(lastForcedContentPatternData!!, true)

                }

                hideAllFields = false

                lastForcedContentPatternData = contentPatternData
            }


            if ((currentProperty == null || !currentProperty.isForced) && (currentProperty == null || !currentProperty.isShown) && (currentProperty == null || !currentProperty.isShownBySection)) {
                hideAllFields = true
            }

        }

        if (!hideAllFields && lastForcedContentPatternData != null) {
            uiHandler?.updateListItemVisibility(lastForcedContentPatternData!!, true)
        }
    }

    /**
     * Asks the description editor for its text with tags removed. On success that text replaces
     * description in the request; on failure the request goes out with the value already in the
     * map.
     */
    private fun checkForDescriptionExtraClass(
        ticketPropertyMap: HashMap<String, Any>,
        successCallBack: ((ticket: Ticket) -> Unit),
        failureCallBack: ((zdPortalException: ZDPortalException) -> Unit)
    ) {
        descWebViewHandler!!.getContentAfterTagRemoval(
            { content ->
                ticketPropertyMap["description"] = content
                triggerSendAPI(ticketPropertyMap, successCallBack, failureCallBack)
            },

            {
                triggerSendAPI(ticketPropertyMap, successCallBack, failureCallBack)
            })
    }

    // For one specific org, searches for an open ticket with the same grievance sub type before applying the change
    private fun checkForTNAppDuplicateTicket(
        changedValue: String?,
        apiName: String,
        skipValueChange: Boolean,
        changedPatternData: ZPlatformContentPatternData?,
        prop: FieldProperty?,
        skipLayoutRules: Boolean
    ) : Boolean {
        // Applies only for the fixed org id, that one custom field, and a real choice rather than
        // "-None-"; every other change returns false, so the caller runs its own follow-up.
        if(60006847101L == prefUtil.orgId && "cf_grievance_sub_type_tunai_kurai_vakaipatu" == apiName && "-None-" != changedValue) {
            uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,true)
            val data = HashMap<String,String>()

            // The search asks for open tickets whose custom field holds the new value, written as
            // apiName:value, limited to the stored department when one is set.
            data["status"] = "\${OPEN}"
            data["customField1"] = "$apiName:$changedValue"
            if(!TextUtils.isEmpty(prefUtil.departmentId)) {
                data["departmentId"] = prefUtil.departmentId
            }

            ZDPortalTicketsAPI.searchTickets(object : ZDPortalCallback.TicketsCallback{
                override fun onTicketsListDownloaded(list: TicketsList) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,false)
                    // A match opens the non-dismissible alert, whose answer reaches onResultData
                    // as duplicateTicketFound. The new value stays stored in the property, but the
                    // row redraw and the layout rules are not run.
                    if(list.data != null && list.data.isNotEmpty()) {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn().setRequestKey("duplicateTicketFound").add()
                                .setNavigationKey("asapNonDismissibleAlertDialogScreen")
                                .passData(getBundle("duplicateTicketFound"))
                                .build()
                        )
                        // Stored after the navigation starts; onResultData reads it only once the
                        // alert answers.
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

                // A failed search lets the change through as if no duplicate existed.
                override fun onException(ex: ZDPortalException) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,false)
                    doLayoutRuleOnPropChange(
                        skipValueChange,
                        changedPatternData,
                        prop,
                        skipLayoutRules
                    )
                }
            },data)
            // true tells changeValueOfTicketProp that the follow-up now belongs to the callbacks
            // above.
            return true
        }
        return false
    }

    /**
     * Restores a row's initial value when a layout rule makes the row visible: the ticket's value
     * in edit mode, otherwise its pre-filled value, else the field default. A pre-fill marked as
     * not editable then disables the row.
     */
    private fun checkLayoutTypeAndResetValues(pattern : String, prop : FieldProperty? , skipUIUpdate: Boolean){
        if(prop == null)
            return
        var value = ""
        var editable = true
        val ticketField = prop.ticketField
        if(isTicketEdit) {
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
            // A list pre-fill becomes its toString text, for example [A, B]; a String is used as
            // is; otherwise the field default, or "".
            value = (preFillTicketField?.fieldValue as? List<String>)?.toString() ?: (preFillTicketField?.fieldValue as? String) ?: ticketField.defaultValue ?: ""
            when(ticketField.type) {
                "Multiselect" , "Picklist" ->{
                    // Picker rows prefer the property's selectedValue, which dependency mapping
                    // sets, over the pre-fill.
                    value = prop.selectedValue ?: value
                }
                "DateTime"->{
                    value = ticketUtil.parseServerDateTime(context, value)
                }
            }
        }

        // isCheckShowFields false makes the row redraw. skipUIUpdate reaches
        // changeValueOfTicketProp as isPropertyOrPatternField, so true skips the layout rules.
        changeValueOfTicketProp(pattern, value, false, skipUIUpdate)

        patternDataMap[pattern]?.let { checkAndDisableField(editable, it) }
    }

    /**
     * Shows a validation rule's alert text on the row only when the property is neither readOnly
     * nor hidden, and returns whether the error was shown.
     */
    private fun checkVisibilityAndEnableError(prop: FieldProperty?, changedPattern: String) : Boolean{
        if (prop?.ticketField != null) {
                if (!prop.readOnly && !prop.hidden) {
                    enableDisableError(prop.ticketField.apiName, changedPattern, enable = false)
                    return true
                }
            return false
        }
        return false
    }

    /**
     * Follow-up to a value change, in this order: redraw the row unless the view already shows the
     * value, update dependent rows, then re-run the layout rules unless they are skipped.
     */
    private fun doLayoutRuleOnPropChange(skipValueChange: Boolean, changedPatternData: ZPlatformContentPatternData?, prop: FieldProperty?, skipLayoutRules: Boolean) {
        if(!skipValueChange) {
            changedPatternData?.let { uiHandler?.updateData(it) }
        }
        prop?.let { handleDependencyMapping(it, skipLayoutRules) }
        if(!skipLayoutRules) {
            checkAndApplyLayoutRules()
        }
    }

    /**
     * Accounts are loaded only for new tickets and are appended to accountsList.
     */
    private fun fetchAccounts(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchAccounts(1,null, { list, _ ->
            accountsList.addAll(list)
            dispatchGroup.leave()
        })
    }

    /**
     * The rule list is cleared only when the response arrives, so a refetch replaces it.
     */
    private fun fetchLayoutRulesList(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchLayoutRules(deptId,layoutId,
            { list ->
                layoutRulesList.clear()
                list?.let {layoutRulesList.addAll(it)}
                dispatchGroup.leave()
            })
    }

    /**
     * Products are appended; LeaveGroupOnFailure makes a failed request still leave the group.
     */
    private fun fetchProducts(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchProducts(deptId, null, 1,
            { list: ArrayList<Product>, _ ->
                productsList.addAll(list)
                dispatchGroup.leave()
            },LeaveGroupOnFailure(dispatchGroup))
    }

    /**
     * Shows the loader while a template is fetched. Its flattened values are applied with
     * preFillValues(…, true), which also rewrites rows the template leaves out.
     */
    private fun fetchTemplateAndFillFields(id: String) {
        showLoader()
        ZDPortalTicketsAPI.getTemplateDetails(TemplateDetailsHandler(apiRepository,  { templateDetails ->
            val preFillTicketFields = getPreFillTicketFiledsListForTemplate(templateDetails, ArrayList())
            prevTempId = id
            preFillValues(preFillTicketFields, true)
            hideLoader()
        }, {
            hideLoader()
        }),id, null)
    }

    /**
     * The field list is used only to find secondaryContacts. For a signed-in user, and when the
     * field isn't read-only, its id and apiName are set to its name so that it can key the maps
     * like the other rows.
     */
    private fun fetchTicketFields(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchTicketFields(deptId,layoutId, { ticketFieldsList ->
            for (ticketField in ticketFieldsList) {
                if(ticketField.name == "secondaryContacts") {
                    if(prefUtil.isUserSignedIn && ticketField.isReadOnly.not()) {
                        ticketField.id = ticketField.name
                        ticketField.apiName = ticketField.name
                        ccField = ticketField
                    }
                }
            }
            dispatchGroup.leave()
        }, LeaveGroupOnFailureChecked(dispatchGroup))
    }

    /**
     * Sections drive the whole form; a failure keeps the exception so the notify block can report
     * it.
     */
    private fun fetchTicketForm(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchTicketSections(deptId,layoutId, { sections ->
            sectionsList = sections
            dispatchGroup.leave()
        }, {
            exception = it
            dispatchGroup.leave()
        })
    }

    /**
     * Templates for this department and layout; the response replaces the list.
     */
    private fun fetchTicketTemplates(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        apiRepository.fetchTemplates(deptId, layoutId, 1, { list ->
            currentTemplatesList.clear()
            list?.let { currentTemplatesList.addAll(list) }
            dispatchGroup.leave()
        })
    }

    /**
     * Validation rules for this layout replace any earlier list; a null response leaves the list
     * empty.
     */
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

    /**
     * Builds a dd-MM-yyyy string in the desk locale from a month numbered from 1: month 3 is set
     * as Calendar.MONTH 2 and printed as 03. The time of day comes from the current moment and
     * isn't printed.
     */
    private fun formatDateFromPlatform(year :Int , month : Int, day : Int) : String{
        val inputFormat = SimpleDateFormat("dd-MM-yyyy",deskCommonUtil.locale)
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DAY_OF_MONTH] = day
        val newdate = cal.time
        return inputFormat.format(newdate)
    }

    /**
     * Formats hour and minute in the device's clock style: 14 and 5 give "14:05" in 24-hour mode,
     * or "02:05" with an AM/PM marker from the default locale otherwise.
     */
    private fun formatTimeFromPlatform(hour: Int, minute: Int) : String {
        val is24Hr = DateFormat.is24HourFormat(context)
        val inputFormat : SimpleDateFormat =
            if(is24Hr)
                SimpleDateFormat("HH:mm")
            else
                SimpleDateFormat("hh:mm a")

        val date = Date()
        date.hours = hour
        date.minutes = minute
        return inputFormat.format(date)
    }

    /**
     * Parses a dd-MM-yyyy value for the date picker; null or unparsable text leaves the calendar
     * at the current moment.
     */
    private fun getRawDataForDate(dateText: String?): Calendar {
        val calendar = Calendar.getInstance()
        var parsedDate: Date?
        var dateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        try {
            if (dateText != null) {
                parsedDate = dateFormat.parse(dateText)
                calendar.timeInMillis = parsedDate.time
            }
        } catch (e: Exception) {
            // Exception is ignored intentionally
        }
        return calendar
    }

    /**
     * The same for date-time values, using the 12-hour or 24-hour form that formatTimeFromPlatform
     * writes.
     */
    private fun getRawDataForDateTime(dateText: String?): Calendar {
        val calendar = Calendar.getInstance()
        var parsedDate: Date?
        var dateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a")
        val twentyFourHourFormat =
            android.text.format.DateFormat.is24HourFormat(context)
        if (twentyFourHourFormat)
            dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")

        try {
            if (dateText != null) {
                parsedDate = dateFormat.parse(dateText)
                calendar.timeInMillis = parsedDate.time
            }
        } catch (e: Exception) {
            // Exception is ignored intentionally
        }
        return calendar
    }

    /**
     * Reads a field's current value from the ticket being edited: custom fields from its
     * customFields map, standard fields through TicketBinderUtil. Date and DateTime values are
     * reformatted for display, and a missing value stays null.
     */
    private fun getFieldVal(fieldProperty: FieldProperty?, fieldName: String): String? {
        val isCustomField = fieldProperty?.ticketField?.isCustomField == true
        var fieldValue: String? = null

        if (isCustomField) {

            // Get value from custom fields
            val customFields = ticketDetails?.customFields
            fieldValue = customFields?.get(fieldProperty?.ticketField?.apiName)
        } else {

            // For regular fields, get value from ticket response
            if (fieldName == "productId") {

                // Save the current product ID for future use
                currentProductId = ticketDetails?.productId
            }

            // Get value from the ticket response based on the field name
            fieldValue = TicketBinderUtil.getInstance(context)
                .getTicketPropValueFromTicketResponse(fieldName, ticketDetails)
        }

        if (fieldProperty?.ticketField?.type == "Date") {
            if (fieldValue != null) {
                fieldValue = ticketUtil.formatDate(fieldValue)
            }
        } else if (fieldProperty?.ticketField?.type == "DateTime") {
            if (fieldValue != null) {
                fieldValue = ticketUtil.formatDateTime(context, fieldValue)
            }
        }
        return fieldValue
    }

    /**
     * Evaluates every validation rule against the form and passes completion three results:
     * whether any rule failed, whether a failure needs a toast because no visible row showed it,
     * and the row that shows an error.
     */
    private fun isValidationRuleAppliedNew(
        changedFields: HashMap<String,ZPlatformContentPatternData>,
        completion: (validationFailed: Boolean, ruleApplied: Boolean, dependentField: FieldProperty?) -> Unit
    ) {
        // A copy of the form rows, plus read-only email and contactId rows for a signed-in user,
        // so rules on those fields find a row while patternDataMap stays unchanged.
        val allPatterns = HashMap<String,ZPlatformContentPatternData>()
        allPatterns.putAll(changedFields)
        if (prefUtil.isUserSignedIn) {
            allPatterns["email"] = ZPlatformContentPatternData(
                "email",
                FieldProperty(
                    TicketField().apply {
                        apiName = "email"
                        type = "Email"
                    },
                    prefUtil.currentUserEmailID,
                    null,
                    false
                ).apply { isReadOnly = true },
                "Email"
            )

            allPatterns["contactId"] = ZPlatformContentPatternData(
                "contactId",
                FieldProperty(
                    TicketField().apply {
                        apiName = "contactId"
                        type = "LookUp"
                    },
                    prefUtil.currentUserName,
                    null,
                    false
                ).apply { isReadOnly = true },
                "LookUp"
            )
        }
        var validationFailed = false
        // null until a condition decides it
        var ruleApplied: Boolean? = null
        var expDepField: FieldProperty? = null
        for (validationRule in currentValidationRules) {
            val fieldConditions = validationRule.fieldConditions ?: continue
            for (condition in fieldConditions) {
                // populate condition result
                val conditionResultList = if (condition.conditions != null) {
                    getConditionResultListForValidationRule(condition.conditions)
                } else arrayListOf()

                // check applied pattern
                val isPatternApplied =
                    ticketUtil.matchesPattern(condition.pattern, conditionResultList)

                // handle action
                val changedPattern = allPatterns[validationRule.fieldName]
                // When the rule's field has a row, the action on that row decides the outcome.
                if (changedPattern != null) {
                    val actionCompletion = validateAndEnableError(
                        changedPattern,
                        isPatternApplied,
                        condition.actions
                    )
                    val actionFailed = actionCompletion["validationFailed"] == true
                    val errorEnabled = actionCompletion["errorEnabled"] == true
                    // Update flags based on the action completion
                    validationFailed = validationFailed || actionFailed
                    // ruleApplied starts null. The first failed action sets it to whether no error
                    // was shown, and once it is false it stays false. A failed action on a hidden
                    // row gives true (toast); one that shows an error gives false (scroll only).
                    if (ruleApplied != false && actionFailed) {
                        ruleApplied = !errorEnabled
                    }
                    // Stop checking this rule's remaining conditions once an error is shown
                    if (errorEnabled) {
                        expDepField = changedPattern.data as? FieldProperty
                        break
                    }
                } else {
                    // If no pattern data exists for the field, update flags with the pattern result
                    validationFailed = validationFailed || isPatternApplied
                    // For a rule on a field with no row, a matching pattern is itself a failure
                    // and asks for the toast, unless an earlier failure has already fixed
                    // ruleApplied to false.
                    if (ruleApplied != false && isPatternApplied) {
                        ruleApplied = true
                    }
                }
            }
        }

        // complete and pass result with the dependent field
        completion(validationFailed, ruleApplied == true, expDepField)
    }

    /**
     * One check result per condition, in order, computed against propertyMap; matchesPattern
     * combines them using the condition's pattern.
     */
    private fun getConditionResultListForValidationRule(conditions: ArrayList<ValidationRuleCondition>): ArrayList<Int> {
        val conditionResultList = arrayListOf<Int>()
        conditions?.forEach {
            val conditionResult = validationUtil.checkConditions(
                validationVal = it.value,
                fieldName = it.fieldName,
                condition = it.condition,
                formPropertyMap = propertyMap
            )
            conditionResultList.add(conditionResult)
        }
        return conditionResultList
    }

    /**
     * Turns a pre-filled value into the text that is sent: with val1 (passed for DateTime) it goes
     * through escapeHtml, with val2 (passed for Date) through normalizeValue, otherwise through
     * toString.
     */
    private fun getValueOfTicketFieldValue(obj: Any, val1: Boolean, val2: Boolean): String {
        var value = ""
        val finalValue = if (val1) {
            validationUtil.escapeHtml(obj.toString())
        } else if (val2) {
            validationUtil.normalizeValue(obj.toString())
        } else {
            obj.toString()
        }
        value += finalValue
        return value
    }

    /**
     * Applies the field's dependency entry for fieldProp.fieldId. Each listed dependent row gets
     * the listed values as selectedValues and the first one as its value. Child rows not listed,
     * or all children when there is no entry, are reset to their defaults. fromOnChange is passed
     * on as isPropertyOrPatternField, so true stops dependents from starting their own layout rule
     * runs.
     */
    private fun handleDependencyMapping(fieldProp: FieldProperty, fromOnChange: Boolean) {

        // change form field value
        fieldProp.ticketField?.run {
            val dependencyResponse = dependancyMappingResponseMap?.get(fieldProp.fieldId)
            if (dependencyResponse != null) {

                // Track the dependent field ids handled from the response
                val oldlist = ArrayList<String>()

                // Iterate over the dependent fields in the response
                dependencyResponse.keys.forEach { dependentId ->
                    //get payload
                    fieldIdNameMap[dependentId]?.let { dependentPattern ->
                        patternDataMap[dependentPattern]?.let { payload ->
                            if (payload.data is FieldProperty) {
                                (payload.data as FieldProperty).run {

                                    // change selected values
                                    selectedValues = dependencyResponse[dependentId]
                                    // An empty list leaves the dependent row's value untouched.
                                    if (!selectedValues.isNullOrEmpty())
                                        changeValueOfTicketProp(
                                            fieldIdNameMap[dependentId],
                                            selectedValues!![0],
                                            false,
                                            fromOnChange
                                        )
                                }
                            }
                        }
                    }
                    oldlist.add(dependentId)
                }

                // Reset the dependent items for the fields that are no longer dependent
                fieldProp.childFieldIds.forEach {
                    if (!dependencyResponse.keys.contains(it)) {
                        resetDependentItems(it, fromOnChange)
                    }
                }
            } else {

                // Reset the dependent items for all child fields
                fieldProp.childFieldIds.forEach { resetDependentItems(it, fromOnChange) }
            }
        }
    }

    private fun intHTMLParse() {
        htmlConversionKeys.apply {
            put("\"", "&quot;") // double quote
            put("'", "&#39;") // single quote
            put("<", "&lt;") // less-than
            put(">", "&gt;") // greater-than
        }
    }

    /**
     * In edit mode, subject, description and accountId get no row; their ticket values go into
     * propertyMap for rule conditions. Otherwise any custom field, or a standard field listed in
     * allowedFields, is allowed.
     */
    private fun isAllowedField(field: TicketField): Boolean {
        val currentAllowed: Boolean
        if (isTicketEdit && editTicketFields.contains(field.apiName)) {
            val ticketUtil = TicketBinderUtil.getInstance(context)
            val value = ticketUtil.getTicketPropValueFromTicketResponse(field.apiName, ticketDetails)
            propertyMap[field.apiName] = FieldProperty(field, value, null, false)
            currentAllowed = false
        } else {
            currentAllowed = field.isCustomField || allowedFields.contains(field.apiName)
        }
        return currentAllowed
    }

    /**
     * Index of fieldName in the stored pre-fill list, or -1 when there is no list or no match; a
     * contactId field also matches a contactName entry.
     */
    private fun isAvailableInPreFillTicketFields(fieldName: String) =
        preFillTicketFieldsList?.indexOfFirst {
            it.fieldApiName == fieldName || (fieldName.equals(
                "contactId",
                true
            ) && "contactName" == it.fieldApiName)
        } ?: -1

    /**
     * The same lookup in a given list, except that contactId is matched only as contactName;
     * returns the index of the first match.
     */
    private fun isAvailableInPreFillTicketFields(
        preFillTicketFieldsList: List<PreFillTicketField>?,
        fieldName: String,
    ): Int {
        preFillTicketFieldsList?.filter { preFillTicketField ->
            preFillTicketField.fieldApiName == (if (fieldName.equals(
                    "contactId",
                    true
                )
            ) "contactName" else fieldName)
        }?.let {
            if (it.isNotEmpty()) {
                return preFillTicketFieldsList.indexOf(it[0])
            }
            return -1
        }

        return -1
    }

    /**
     * On a new ticket, hides a field that the layout configuration for this department and layout
     * doesn't list. A mandatory field with no pre-filled value is still shown, as the log line
     * says. Edit mode, or a missing configuration, hides nothing.
     */
    private fun isHiddenField(field: TicketField): Boolean {
        val currentFieldTypeHidden: Boolean
        val layoutFields = ticketUtil.layoutFieldsByDept[deptId]

        if (isTicketEdit || layoutFields == null || !layoutFields.containsKey(layoutId)) {
            currentFieldTypeHidden = false
        } else {
            if (layoutFields[layoutId]!!.contains(field.apiName)) {
                currentFieldTypeHidden = false
            } else {
                // Check if the field is a mandatory field and if some value is available already
                if (field.isMandatory && isAvailableInPreFillTicketFields(field.apiName) == -1) {
                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("'" + field.displayLabel + "' Field will be shown. Because it is a mandatory field and the value is also not set.")
                    currentFieldTypeHidden = false
                } else {
                    currentFieldTypeHidden = true
                }
            }
        }
        return currentFieldTypeHidden
    }

    /**
     * Edit mode: writes every row's current ticket value through changeValueOfTicketProp, which
     * redraws the row and re-runs the layout rules for each change.
     */
    private fun preFillTheExistingTicketValues() {
        for ((key, _) in patternDataMap) {
            val fieldProperty = patternDataMap[key]?.data
            if (fieldProperty !is FieldProperty) {
                continue
            }
            if (fieldProperty.ticketField == null) {
                continue
            }
            val propApiName = fieldProperty.ticketField!!.apiName
            if (propApiName == null) {
                continue
            }
            changeValueOfTicketProp(propApiName, getFieldVal(fieldProperty, propApiName), false, false)
        }
    }
    /**
     * Opens the ticket preview and passes on whether the department and layout screens were
     * finished.
     */
    internal fun navigateToTicketDetails(ticket: Ticket){
        navHandler?.run {
            startNavigation(
                ZPlatformNavigationData.Builder()
                    .add()
                    .passOn()
                    .passData(Bundle().apply {
                        putBoolean("isPreview", true)
                        putString("ticketId", ticket.id)
                        putString("ticketNumber", ticket.ticketNumber)
                        putString("ticketChannel", ticket.channel)
                        putBoolean("isDeptFinished", isDeptClosed)
                        putBoolean("isLayoutFinished", isLayoutClosed)
                    })
                    .setNavigationKey("ticketDetailPreviewScreen")
                    .build()
            )
        }
    }

    /**
     * Writes pre-filled values into rows that the user hasn't edited and that aren't disabled or
     * the template picker. With fromClient true (template use) every such row is written: the
     * template value, else the stored pre-fill, else null, which falls back to the field default.
     * With false, only rows found in list are written.
     */
    private fun preFillValues(list:List<PreFillTicketField>,fromClient:Boolean) {
        patternDataMap.forEach {
            val data = it.value.data
            if (data !is FieldProperty) {
                return@forEach
            }
            val field = data.ticketField?: return@forEach
            val apiName = field.apiName?: return@forEach
            var isAvailable = isAvailableInPreFillTicketFields(list, apiName)
            var isStored = -1
            if(fromClient)
                isStored = isAvailableInPreFillTicketFields(apiName)
            if((fromClient || isAvailable != -1)&& !data.isEdited&& !data.isDisabled && apiName != "template") {
                var stringResource:Any? =null
                var editable = true
                when{
                    isAvailable != -1->{
                        stringResource = list[isAvailable].fieldValue
                        editable = list[isAvailable].isEditable
                    }
                    isStored != -1->{
                        stringResource = preFillTicketFieldsList?.get(isStored)?.fieldValue
                    }
                }
                // Date text is converted only when it came from list while fromClient is true;
                // DateTime text is always converted.
                if (field.type == "Date"){
                    (stringResource as? String)?.let {
                        if(isAvailable != -1 && fromClient){
                            stringResource = ticketUtil.convertDate(stringResource.toString())
                        }
                    }
                }else if(field.type == "DateTime"){
                    (stringResource as? String)?.let {
                        stringResource =  ticketUtil.convertDateTime(getContext(), it)
                    }
                }
                changeValueOfTicketProp(apiName, stringResource, false, false)
                // Only a value taken from list can make the row non-editable; stored or default
                // values leave it editable.
                checkAndDisableField(editable, it.value)
            }
        }
    }

    private fun preFillValuesFromClient() {
        preFillTicketFieldsList?.let {
            preFillValues(it,false)
        }
    }

    /**
     * Clears a dependent row's narrowed allowed values and restores its default; validate is
     * passed on as isPropertyOrPatternField.
     */
    private fun resetDependentItems(dependentField:String?,validate:Boolean=false){
        (patternDataMap[fieldIdNameMap[dependentField]]?.data as? FieldProperty)?.let { fp->
            fp.ticketField?.let { f->
                fp.dependentAllowedValues = null
                changeValueOfTicketProp(fieldIdNameMap[dependentField], f.defaultValue, false, validate)
            }
        }
    }

    /**
     * Tells the tickets widget and the caller to refresh. With shouldMoveToNext it returns to the
     * department screen if that wasn't finished, else to the layout screen, else closes the form.
     */
    internal fun setResultToBinders(shouldMoveToNext:Boolean=false){
        val bundle = Bundle()
        bundle.putBoolean("needRefresh", true)
        getNavHandler()?.setResult("ticketsWidgetRefresh",bundle)
        getNavHandler()?.setResult("addTicketRes", bundle)
        if (shouldMoveToNext) {
            if (!isDeptClosed) {
                getNavHandler()?.startNavigation(ZPlatformNavigationData.Builder().popUpTo("ticketDepartmentScreen").build())
            } else if(!isLayoutClosed) {
                getNavHandler()?.startNavigation(ZPlatformNavigationData.Builder().popUpTo("ticketLayoutScreen").build())
            }else{
                setResultAndFinishForm(Bundle())
            }
        }
    }

    /**
     * Maps the outcome of one validation rule action. validationFailed is false when there is no
     * action or no field. Otherwise the row's error is cleared and validationFailed is copied; on
     * failure, errorEnabled tells whether the alert was shown.
     */
    private fun validateAndEnableError(
        data: ZPlatformContentPatternData?,
        validationFailed: Boolean,
        errMsg: ValidationRuleAction?
    ): HashMap<String,Boolean> {
        val returnMap= hashMapOf<String,Boolean>()
        errMsg?.let {
            if((data?.data as? FieldProperty)?.ticketField !=null){
                (data?.data as? FieldProperty)?.ticketField?.apiName?.let {
                    enableDisableError(it, null, true)
                }
                returnMap["validationFailed"] = validationFailed
                if(validationFailed) {
                    returnMap["errorEnabled"] = checkVisibilityAndEnableError(data?.data as? FieldProperty,errMsg.alert)
                }
            }else{
                returnMap["validationFailed"] = false
            }
        } ?: kotlin.run {
            returnMap["validationFailed"] = false
        }
        return returnMap
    }

    /**
     * Sets the attach icon and the send label on the top bar items.
     */
    override fun bindTopNavigation(list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(list)
        list.forEach{ navItem ->
            when(navItem.key){
                "zpattachment"->{
                    navItem.setImageData(drawable = getDeskCommonUtil().getDrawable(getContext(), R.drawable.zdp_ic_action_attach))
                }
                "zpsend"->{
                    navItem.setData(getDeskCommonUtil().getString(getContext(),R.string.DeskPortal_Options_send))
                }
            }
        }
        return list
    }

    /**
     * The base class is called first, then the attachment is deleted through the tickets API.
     */
    override fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        attachmentId: String?,
        params: HashMap<String, String>?
    ) {
        super.deleteFromServer(callback, attachmentId, params)
        ZDPortalTicketsAPI.deleteAttachment(callback, attachmentId, params)
    }

    override fun doPerform(actionKey: String, uiProps: ZPlatformPatternData?) {
        super.doPerform(actionKey, uiProps)
        when (actionKey) {
            "openMultiPickList","openPickList","openLookup" -> {
                val data = uiProps as? ZPlatformContentPatternData
                // fieldClicked must be set before navigating: getBundle reads it to build the
                // picker data, and onResultData reads it to apply the result.
                fieldClicked = (data?.data as? FieldProperty)?.ticketField?.apiName
                (data?.data as? FieldProperty)?.ticketField?.let {
                    // Nested picklists open the nested picker screen; the other pickers use
                    // navigation data without a key.
                    getNavHandler()?.startNavigation(
                        if (it.isNested){
                            ZPlatformNavigationData.invoke()
                                .setNavigationKey("ticketNestedPickListScreen")
                        }else{
                            ZPlatformNavigationData.invoke()
                        }.setRequestKey(actionKey)
                            .add()
                            .passData(getBundle(actionKey))
                            .build()
                    )
                }
            }
            "onCheckBoxLabel"->{
                // Toggles the checkbox value between "true" and "false"
                (patternDataMap[uiProps?.uniqueId]?.data as? FieldProperty)?.let {
                    // null, or any text other than "true", counts as false and so becomes "true".
                    changeValueOfTicketProp(uiProps?.uniqueId, it.value.toBoolean().not().toString(), false, false)
                }
            }
            "submitTicket" -> {
                checkAndSend()
            }
        }
    }

    /**
     * Adds the clicked field's details to the base bundle, then adds per-action data for the
     * picker, the related article, the duplicate alert or the attachments.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        val fieldProp = patternDataMap[fieldClicked]?.data as? FieldProperty
        val field = fieldProp?.ticketField
        bundle.putString("fieldApiName", field?.apiName)
        bundle.putString("reqKey", actionKey)
        bundle.putString("fieldLabel", field?.displayLabel)
        // Dependent values narrowed by a dependency mapping take precedence over the field's full
        // allowedValues; the picker path requires one of them to be non-null.
        val alloValues = fieldProp?.dependentAllowedValues ?: field?.allowedValues
        when (actionKey) {
            "openMultiPickList","openLookup","openPickList" -> {
                return getZdpCommonUtil().getBundleForPickList(
                    LinkedHashMap(alloValues?.associateWith { it }!!),
                    if(field?.displayLabel != null) field.displayLabel else screenTitle ?: "",
                    fieldProp?.value
                ).apply {
                    putString("reqKey", actionKey)
                    putString("fieldType",field?.type)
                    putBoolean("isNested",field?.isNested == true)
                    // Lookups, and the account and template pickers, also get the selected id, the
                    // department and the layout.
                    if(actionKey == "openLookup" || fieldClicked == "accountId" || fieldClicked == "template") {
                        when (fieldClicked) {
                            "accountId" -> {
                                putString("selectedId",currentAccountId)
                            }
                            "productId" -> {
                                putString("selectedId",currentProductId)
                            }
                            "template" -> {
                                putString("selectedId",currentTemplateId)
                            }
                        }
                        putBoolean("isLookup", true)
                        putString("deptId",deptId)
                        putString("layoutId",layoutId)
                        putString("fieldApiName", field?.apiName)
                    }
                }
            }
            "zpRelatedArticleClicked" -> {
                bundle.putString("articleId", popupListBinderSelectedArticle?.id)
                bundle.putString("categoryName", screenTitle)
                bundle.putString("currentAction", actionKey)
            }
            "duplicateTicketFound" -> {
                bundle.putString(
                    "alertMsg",
                    getDeskCommonUtil().getString(
                        getContext(),
                        R.string.DeskPortal_Label_tn_app_nav_to_ticket_title
                    )
                )
                bundle.putString(
                    "alertTitle",
                    getDeskCommonUtil().getString(
                        getContext(),
                        R.string.DeskPortal_Label_tn_app_nav_to_ticket
                    )
                )
                val btnTxt = getDeskCommonUtil().getString(
                    getContext(),
                    R.string.DeskPortal_Label_tn_app_nav_to_ticket_btn
                )
                bundle.putString("alertPositiveButton", btnTxt)
                bundle.putString("currentAction", actionKey)
            }
            "zpUploadAttachment"->{
                bundle.putParcelableArrayList("existingAttachments",ArrayList(uploadedAttachment.values))
                bundle.putString("currentAction", actionKey)
            }
            else -> {
                bundle.putString("currentAction", actionKey)
            }
        }
        return bundle
    }

    /**
     * Supplies the form rows. An already built form is returned as is; a new ticket without a
     * layout first resolves the default layout; otherwise all data is fetched in parallel and the
     * rows are built in the group's notify block.
     */
    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (code: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        if(patternDataMap.isNotEmpty()){
            val patternData= ArrayList<ZPlatformContentPatternData>()
            patternData.addAll(patternDataMap.values)
            onSuccess.invoke(patternData)
        }
        else if (layoutId == "-1" && !isTicketEdit) {
            // A department given without a layout (ZDPortalSubmitTicket.show): its default layout
            apiRepository.getLayouts(deptId, { layouts ->
                layoutId = (layouts.firstOrNull { it.isDefaultLayout } ?: layouts[0]).id
                preFillTicketFieldsList = ticketUtil.preFillTicketFields[deptId]?.get(layoutId)
                getZPlatformEditListData(onSuccess, onFail)
            }, { ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, it, false) })
        }
        else {
            // A signed-in user's email and name go into propertyMap so that rule conditions on
            // them can be evaluated.
            allowedFields = unauthenticatedFields
            if (prefUtil.isUserSignedIn) {
                allowedFields = authenticatedFields
                val fieldEmail = TicketField().apply {
                    apiName = "email"
                    id = "email"
                    type = "Email"
                }
                val fieldContact = TicketField().apply {
                    apiName = "contactId"
                    id = "contactId"
                    type = "LookUp"
                }
                propertyMap.put(
                    "email",
                    FieldProperty(fieldEmail, prefUtil.currentUserEmailID, null, false)
                )
                propertyMap.put(
                    "contactId",
                    FieldProperty(fieldContact, prefUtil.currentUserName, null, false)
                )
            }
            // Each fetch below enters this group before its request and leaves it from its
            // callback.
            val group: ASAPDispatcherGroup=ASAPDispatcherGroup()
            fetchTicketFields(group)
            // Templates and accounts are for new tickets only; products, layout rules, sections
            // and validation rules load in both modes.
            if (!isTicketEdit) {
                fetchTicketTemplates(group)
            }
            if (!isTicketEdit) {
                fetchAccounts(group)
            }
            fetchProducts(group)
            fetchLayoutRulesList(group)
            fetchTicketForm(group)
            fetchValidationRulesList(group)
            // Cleared before the rebuild; the notify block refills it.
            hiddenFieldsToCheckForPreFill.clear()
            // Builds the form once all the fetches above have completed
            group.notify {
                if (!isTicketEdit) {
                    preFillTicketFieldsList?.let { preFillList ->
                        // Keeps only the pre-filled values that are valid for their field's type
                        val validPreFillFields = ArrayList<PreFillTicketField>()
                        sectionsList?.let { sections ->
                            for (section in sections) {
                                for (field in section.fields) {
                                    // Each section field looks up its pre-fill entry by apiName,
                                    // with contactId looked up as contactName; a rejected value is
                                    // logged and left out.
                                    val preFillApiName =
                                        if ("contactId".equals(field.apiName, true)) "contactName" else field.apiName
                                    val index = preFillList.indexOfFirst { it.fieldApiName.equals(preFillApiName) }
                                    if (index != -1) {
                                        val type = field.type
                                        val allowedValues = field.allowedValues
                                        val fieldValue = preFillList[index].fieldValue
                                        val isValid = when {
                                            "lookup".equals(type, true) -> {
                                                ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is $type and cannot be pre filled.")
                                                false
                                            }
                                            "date".equals(type, true) -> {
                                                // Dates must be Strings in dd-MM-yyyy form, and
                                                // date-times Strings in dd-MM-yyyy HH:mm a form.
                                                if (fieldValue is String) {
                                                    try {
                                                        SimpleDateFormat("dd-MM-yyyy").parse(fieldValue)
                                                        true
                                                    } catch (e: ParseException) {
                                                        false
                                                    }
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Date. The given value is invalid date format.")
                                                    false
                                                }
                                            }
                                            "datetime".equals(type, true) -> {
                                                if (fieldValue is String) {
                                                    try {
                                                        SimpleDateFormat("dd-MM-yyyy HH:mm a").parse(fieldValue)
                                                        true
                                                    } catch (e: ParseException) {
                                                        false
                                                    }
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Date time. The given value is invalid date time format.")
                                                    false
                                                }
                                            }
                                            "multiselect".equals(type, true) -> {
                                                // Multi-select needs a List whose items are all
                                                // allowed values; a picklist needs a String among
                                                // them; Boolean needs a real Boolean, not the text
                                                // "true".
                                                if (fieldValue is List<*>) {
                                                    if (allowedValues.containsAll(fieldValue as List<String>)) {
                                                        true
                                                    } else {
                                                        ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Multi select. The given value contains not allowed values.")
                                                        false
                                                    }
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Multi select. And the value should be List of allowed values. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "picklist".equals(type, true) -> {
                                                if (fieldValue is String) {
                                                    if (allowedValues.contains(fieldValue)) {
                                                        true
                                                    } else {
                                                        ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} fields is PickList. The given value is not present in allowed values.")
                                                        false
                                                    }
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is PickList. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "boolean".equals(type, true) -> {
                                                if (fieldValue is Boolean) {
                                                    true
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Boolean. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "email".equals(type, true) -> {
                                                // Text-like types must match their format and then
                                                // pass TicketUtil.isValidFieldValue; any type not
                                                // listed here is accepted.
                                                if (fieldValue is String && Patterns.EMAIL_ADDRESS.matcher(fieldValue).matches()) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Email. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "currency".equals(type, true) || "decimal".equals(type, true) -> {
                                                if (fieldValue is String) {
                                                    field.maxLength
                                                }
                                                // With decimalPlaces 2, "5.75" is accepted and
                                                // "5.755" rejected.
                                                if (fieldValue is String && fieldValue.matches(Regex("^\\d+(\\.\\d{1," + field.decimalPlaces + "})?$"))) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is $type. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "phone".equals(type, true) -> {
                                                if (fieldValue is String && Patterns.PHONE.matcher(fieldValue).matches()) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Phone. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "percent".equals(type, true) -> {
                                                if (fieldValue is String && fieldValue.matches(Regex("^\\d+(\\.\\d+)?(%)?$"))) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is $type. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "url".equals(type, true) -> {
                                                if (fieldValue is String && Patterns.WEB_URL.matcher(fieldValue).matches()) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is URL. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "number".equals(type, true) -> {
                                                if (fieldValue is String && TextUtils.isDigitsOnly(fieldValue)) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Number. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "text".equals(type, true) || "textarea".equals(type, true) -> {
                                                if (fieldValue is String) {
                                                    TicketUtil.isValidFieldValue(field, fieldValue)
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is $type. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            else -> true
                                        }
                                        if (isValid) {
                                            validPreFillFields.add(preFillList[index])
                                        }
                                    }
                                }
                            }
                        }
                        // The validated list replaces the stored entry for this department and
                        // layout, and becomes the list used for the rest of the form.
                        val layoutPreFillMap = HashMap<String?, ArrayList<PreFillTicketField>>()
                        layoutPreFillMap[layoutId] = validPreFillFields
                        ticketUtil.preFillFieldsMap[deptId] = layoutPreFillMap
                        preFillTicketFieldsList = validPreFillFields
                    }
                }
                val patternData = ArrayList<ZPlatformContentPatternData>()
                // Rows are added in display order: the CC row, then the template picker when
                // templates exist, then each section row followed by its fields.
                ccField?.let { ticketField ->
                    TicketBinderUtil.getInstance(context)
                        .updateTooltipForCC(ticketField)
                    val fieldProperty = FieldProperty(ticketField, null, null, false)
                    propertyMap.put(ticketField.apiName, fieldProperty)
                    fieldIdNameMap.put(ticketField.id, ticketField.apiName)
                    val ccPatternData = ZPlatformContentPatternData(
                        ticketField.apiName,
                        fieldProperty,
                        "ChipForEmail"
                    )
                    patternDataMap[ticketField.apiName] = ccPatternData
                    patternData.add(ccPatternData)
                }
                if (currentTemplatesList.size > 0) {
                    // The template picker is a synthetic Picklist row; checkAndSend skips it by
                    // apiName.
                    val ticketField = TicketField().apply {
                        apiName = "template"
                        id = "template"
                        displayLabel =
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Label_ticket_template
                            )
                        type = "Picklist"
                    }
                    val fieldProperty = FieldProperty(ticketField, null, null, false)
                    val ccPatternData = ZPlatformContentPatternData(
                        "template",
                        fieldProperty,
                        "Picklist"
                    )
                    propertyMap.put(ticketField.apiName, fieldProperty)
                    fieldIdNameMap.put(ticketField.id, ticketField.apiName)
                    patternDataMap[ticketField.apiName] = ccPatternData
                    patternData.add(ccPatternData)
                }
                sectionsList?.let { sections ->
                    for (section in sections) {
                        // A section row is a FieldProperty with no field, keyed by the section
                        // name.
                        var fieldProperty = FieldProperty(null, null, section.sectionName, true)
                        var ccPatternData = ZPlatformContentPatternData(
                            section.sectionName,
                            fieldProperty,
                            "SectionHolder"
                        )
                        patternDataMap[section.sectionName] = ccPatternData
                        patternData.add(ccPatternData)
                        for (field in section.fields) {
                            // Fields without a translated copy, or without an id, are skipped.
                            val ticketField =
                                TicketBinderUtil.getInstance(context)
                                    .checkAndGetTranslatedFieldValue(field) ?: continue
                            if (ticketField.id == null) {
                                continue
                            }
                            // A guest always gets contactId. Other fields need an apiName and
                            // isAllowedField's approval, which in edit mode also records the
                            // edit-only fields.
                            var isAllowed: Boolean =
                                ((!prefUtil.isUserSignedIn && "contactId".equals(
                                    ticketField.apiName,
                                    true
                                ))
                                        || (!TextUtils.isEmpty(ticketField.apiName) && isAllowedField(
                                    ticketField
                                )))
                            val isHiddenField = (isHiddenField(ticketField))
                            // Allowed but hidden fields get no row; they are recorded so their
                            // pre-filled values are sent.
                            if (isHiddenField && isAllowed) {
                                hiddenFieldsToCheckForPreFill.add(ticketField)
                            }
                            // accountId is shown whenever accounts were loaded, even if not
                            // otherwise allowed; read-only and hidden fields never get a row.
                            if ((isAllowed || (ticketField.apiName == "accountId" && accountsList.isNotEmpty()))
                                && !ticketField.isReadOnly && !isHiddenField
                            ) {
                                // email is forced to be mandatory, subject gets its own Subject
                                // pattern, and contactId is shown as plain text.
                                if ("email".equals(
                                        ticketField.apiName,
                                        true
                                    )
                                ) {
                                    ticketField.setIsMandatory(true)
                                } else if (ticketField.apiName == "subject") {
                                    ticketField.type = "Subject"
                                } else if ("contactId".equals(
                                        ticketField.apiName,
                                        true
                                    )
                                ) {
                                    ticketField.type = "Text"
                                }
                                fieldProperty = FieldProperty(
                                    ticketField,
                                    ticketField.defaultValue,
                                    section.sectionName,
                                    false
                                )
                                // The first PRIMARY account is preselected: its id goes to
                                // currentAccountId and its name to the row.
                                if ("accountId" == ticketField.apiName) {
                                    var primaryAccount: List<ASAPAccount>? = accountsList.filter { field ->
                                        return@filter field.mappingType == "PRIMARY"
                                    }
                                    if (primaryAccount!!.isEmpty()) {
                                        primaryAccount = null
                                    }
                                    primaryAccount?.get(0)?.let {
                                        currentAccountId = it.id
                                        fieldProperty.value = it.accountName
                                    }
                                }
                                fieldIdNameMap.put(ticketField.id, ticketField.apiName)
                                checkAndFillDependencyFieldIds(fieldProperty)
                                // The row's pattern key is the field type, which bindListItem
                                // switches on.
                                ccPatternData = ZPlatformContentPatternData(
                                    ticketField.apiName,
                                    fieldProperty,
                                    ticketField.type,
                                    section.sectionName
                                )
                                propertyMap.put(ticketField.apiName, fieldProperty)
                                patternDataMap[ticketField.apiName] = ccPatternData
                                patternData.add(ccPatternData)
                            }
                        }
                    }
                    isDataLoaded = true
                    onSuccess.invoke(patternData)
                } ?: run {
                    ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, exception, false)
                    exception = null
                }
            }
        }

    }

    /**
     * Reads the screen arguments and sets the mode before any data is loaded. A ticketDetails JSON
     * switches to edit mode: the ticket's own departmentId and layoutId replace the passed ones,
     * and attachments are turned off.
     */
    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (stateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
                            editListUIHandler: ZPlatformOnEditListUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, editListUIHandler, navigationHandler)
        isFromOrientationChange = getUiHandler()?.getSavedInstanceState() != null
        intHTMLParse()
        bundle?.getString("departmentId")?.let {
            deptId = it
        }
        bundle?.getString("layoutId")?.let {
            layoutId = it
        }
        bundle?.getString("ticketDetails")?.let {
            ticketDetails = getGson().fromJson(it, Ticket::class.java)
            deptId = ticketDetails?.departmentId.toString()
            layoutId = ticketDetails?.layoutId.toString()
            currentContacts.clear()
            val contactsData = bundle.getString("contactsData")
            if (contactsData != null) {
                currentContacts.addAll(getGson().fromJson<ArrayList<ASAPContact>>(contactsData, object : TypeToken<ArrayList<ASAPContact>>(){}.type))
            }
            setHasAttachPerm(false)
            isTicketEdit = true
        }
        isDeptClosed = bundle?.getBoolean("isDeptFinished", true) ?: isDeptClosed
        isLayoutClosed = bundle?.getBoolean("isLayoutFinished", true) ?: isLayoutClosed
        // Subscribes to navigateToKBArticle so related-article results reach onResultData.
        getNavHandler()?.subscribeForResult("navigateToKBArticle")
        // The title is the add-ticket text, or the ticket number followed by # when editing.
        setScreenTitle(if (!isTicketEdit) getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Dashboard_addticket_title) else "${ticketDetails?.ticketNumber}#")
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // Loads the stored pre-fill values for this department and layout.
        preFillTicketFieldsList = ticketUtil.preFillTicketFields[deptId]?.get(layoutId)
    }

    override fun needToShowAlert(): Boolean = isDataLoaded

    /**
     * After the list is drawn, a restored screen only re-runs the layout rules on the kept values.
     * A fresh one puts hidden fields' pre-filled values into propertyMap, resolves dependency
     * mappings for pickers, runs the layout rules, and then writes the ticket's or the pre-filled
     * values; each change re-runs the rules.
     */
    override fun onListRendered() {
        super.onListRendered()
        val isRestored = getUiHandler()?.getSavedInstanceState() != null
        if (isRestored) {
            checkAndApplyLayoutRules()
        } else {
            if (!hiddenFieldsToCheckForPreFill.isNullOrEmpty()) {
                preFillTicketFieldsList?.let {
                    for (field in hiddenFieldsToCheckForPreFill) {
                        val valueIndex = isAvailableInPreFillTicketFields(field.apiName)
                        if (valueIndex != -1) {
                            propertyMap[field.apiName] = FieldProperty(field, getValueOfTicketFieldValue(it[valueIndex].fieldValue,
                                field.type.equals("DateTime", true), field.type.equals("Date", true)), null, false)
                        }
                    }
                }
            }

            for (key in patternDataMap.keys) {
                val data = (patternDataMap[key]?.data as? FieldProperty) ?: continue
                data.ticketField ?: continue
                // Dependency mappings are applied to picker rows with fromOnChange false, so each
                // dependent change runs the layout rules.
                if (data.ticketField?.type == "Picklist" || data.ticketField?.type == "Multiselect") {
                    handleDependencyMapping((patternDataMap[key]?.data as? FieldProperty)!!, false)
                }
            }

            checkAndApplyLayoutRules()

            if (isTicketEdit) {
                preFillTheExistingTicketValues()
            } else {
                preFillValuesFromClient()
            }
        }
    }

    /**
     * A checkbox change is applied with isCheckShowFields true, so the switch isn't redrawn.
     */
    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        changePropValAndApplyLR(recordId, isChecked.toString(), true)
    }

    /**
     * Validates on blur: an empty mandatory field gets the empty-field message, and a malformed
     * email gets the invalid-email message. Gaining focus, or a valid value, clears the error.
     */
    override fun onFocusChange(recordId: String, fieldName: String, isFocusOn: Boolean) {
        super.onFocusChange(recordId, fieldName, isFocusOn)
        val data = patternDataMap[recordId]
        var filed: TicketField? = null
        val fProperty = (data?.data as? FieldProperty)
        filed = fProperty?.ticketField
        if (filed != null) {
            val isMandatory = filed.isMandatory
            var isValid = true
            var errorMessage = ""
            if (isFocusOn || !isMandatory || !TextUtils.isEmpty(fProperty?.value)) {
                //this function enable and disable error msg and callback apiName value
                if (!isFocusOn && (filed.type.equals("email", true) && !TextUtils.isEmpty(fProperty?.value))) {
                    val email = fProperty?.value
                    if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        isValid = false
                        errorMessage = getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Errormsg_invalid_email)
                    }
                }
            } else {
                isValid = false
                errorMessage = getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Errormsg_custom_filed_empty, filed.displayLabel)
            }
            enableDisableError(filed.apiName, errorMessage, isValid)
        }
    }

    override fun onTextChange(recordId: String, fieldName: String, newValue: String?) {
        super.onTextChange(recordId, fieldName, newValue)
        val data = patternDataMap[recordId]
        var fieldType : String? = null
        val fProperty = (data?.data as? FieldProperty)
        if (fProperty != null) {
            fieldType = fProperty.ticketField?.type
        }
        // The flag is true for every type except Date and DateTime; date rows are passed false, so
        // they are redrawn with the formatted value.
        val isDateOrDateTime = fieldType != "Date" && fieldType != "DateTime"
        changePropValAndApplyLR(recordId, newValue, isDateOrDateTime)
    }

    override fun retryAction() {
        super.retryAction()
        getUiHandler()?.refresh()
    }

    /**
     * Uploads go straight to the tickets API without calling the base implementation.
     */
    override fun uploadToServer(callback: ZDPortalCallback.UploadAttachmentCallback, attachmentFile: File?, extraParams: HashMap<String, String>?) {
        ZDPortalTicketsAPI.uploadAttachment(callback, attachmentFile, extraParams)
    }
}
