package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPTicket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Builds the rows of the add or edit ticket form. Rows are cached in patternDataMap, so the
 * fetches run once per binder and later calls reuse the result.
 */
class AddEditTicketBinder(context:Context, ticket:ASAPTicket?, ticketFieldName:String?, fileName:String?, relatedArticleId:String?) : ZDPortalEditListBinder() {
    internal lateinit var ticketUtil: TicketUtil
    private var ccField:TicketField?=null
    private var currentAccountId:String?=null

    private val unauthenticatedFields=arrayListOf<String>()
    private val authenticatedFields=arrayListOf<String>()
    private lateinit var hiddenFieldsToCheckForPreFill :ArrayList<TicketField>
    private var exception: ZDPortalException?=null
    private var isDataLoaded = false
    internal var isTicketEdit = false
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    private var sectionsList: ArrayList<TicketSection>? = null
    private var deptId: String? = null
    private var layoutId: String? = null
    private var fieldIdNameMap: LinkedHashMap<String, String> = LinkedHashMap()
    private var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData> = LinkedHashMap()
    private var propertyMap: LinkedHashMap<String, FieldProperty> = LinkedHashMap()
    private var allowedFields: ArrayList<String> = ArrayList()
    private var currentTemplatesList: ArrayList<TicketTemplate> = ArrayList()
    private var accountsList: ArrayList<ASAPAccount> = ArrayList()

    /**
     * Returns the cached rows when present. Otherwise it fetches everything in parallel and builds
     * the rows, in order: the CC row, the template picker, then each section header followed by
     * its fields.
     */
    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (code: ZPlatformUIProtoConstants.ZPUIStateType?) -> Unit
    ) {
        // Rows come back in insertion order. Keys are API names and section names, which share one
        // map, so a repeated key keeps its first position but holds the last row written.
        if(patternDataMap.isNotEmpty()){
            val patternData= ArrayList<ZPlatformContentPatternData>()
            patternData.addAll(patternDataMap.values)
            onSuccess.invoke(patternData)
        }
        else {
            // This assigns the list itself, not a copy, so a later change to either list shows
            // through allowedFields.
            allowedFields = unauthenticatedFields
            if (prefUtil.isUserSignedIn) {
                allowedFields = authenticatedFields
                // For a signed-in user, email and contactId come from the stored user details.
                // They go into propertyMap only, not patternDataMap, so they carry values without
                // getting rows of their own.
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
            val group: ASAPDispatcherGroup=ASAPDispatcherGroup()
            fetchTicketFields(group)
            // Templates and accounts are only loaded when creating a ticket, not when editing one.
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
            // This is lateinit, so it must be assigned before this runs or the access throws.
            // Clearing it here stops hidden fields from an earlier build from piling up, because
            // the loop below only appends.
            hiddenFieldsToCheckForPreFill.clear()
            // Builds the form once all the fetches above have completed
            group.notify {
                if (!isTicketEdit) {
                    // Pre-fill values apply only to new tickets. Each one is checked against its
                    // field's type, and a value that fails is dropped without stopping the form.
                    preFillTicketFieldsList?.let { preFillList ->
                        // Keeps only the pre-filled values that are valid for their field's type
                        val validPreFillFields = ArrayList<PreFillTicketField>()
                        sectionsList?.let { sections ->
                            for (section in sections) {
                                for (field in section.fields) {
                                    // The contactId field takes its pre-fill value from an entry
                                    // named "contactName".
                                    val preFillApiName =
                                        if ("contactId".equals(field.apiName, true)) "contactName" else field.apiName
                                    // Only the first entry with a matching name is used. This name
                                    // match is case-sensitive, unlike the type checks below.
                                    val index = preFillList.indexOfFirst { it.fieldApiName.equals(preFillApiName) }
                                    if (index != -1) {
                                        val type = field.type
                                        val allowedValues = field.allowedValues
                                        val fieldValue = preFillList[index].fieldValue
                                        // A type not listed here is accepted as given.
                                        val isValid = when {
                                            "lookup".equals(type, true) -> {
                                                ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is $type and cannot be pre filled.")
                                                false
                                            }
                                            "date".equals(type, true) -> {
                                                if (fieldValue is String) {
                                                    try {
                                                        // The parse needs only the start of the text to
                                                        // match, and the default formatter is lenient. Extra
                                                        // trailing text is therefore ignored, and
                                                        // out-of-range days or months roll over instead of
                                                        // failing.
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
                                                        // The pattern is day-month-year, then a 24-hour
                                                        // hour, minutes and an AM/PM marker.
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
                                                if (fieldValue is List<*>) {
                                                    // Every entry must be one of the allowed values. An
                                                    // empty list passes.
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
                                                    // The value must equal an allowed value exactly,
                                                    // including case.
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
                                                // Only a real Boolean passes; the string "true" is
                                                // rejected.
                                                if (fieldValue is Boolean) {
                                                    true
                                                } else {
                                                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("${field.apiName} field is Boolean. The given value is invalid.")
                                                    false
                                                }
                                            }
                                            "email".equals(type, true) -> {
                                                // The value must match the platform email pattern
                                                // and then also pass TicketUtil.isValidFieldValue.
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
                                                // The value is digits with an optional fraction of 1
                                                // to decimalPlaces digits. With decimalPlaces = 2,
                                                // "12", "12.5" and "12.50" pass, while "12.505",
                                                // ".5" and "-3" fail.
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
                                                // The value is digits with an optional fraction and
                                                // an optional trailing percent sign. "12.5%" passes
                                                // and "%12" fails.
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
                                                // isDigitsOnly rejects signs and decimal points, so
                                                // "-4" and "4.0" fail. It returns true for an empty
                                                // string.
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
                        // Only the current layout is stored, and it replaces any earlier pre-fill
                        // map kept for this department.
                        val layoutPreFillMap = HashMap<String?, ArrayList<PreFillTicketField>>()
                        layoutPreFillMap[layoutId] = validPreFillFields
                        ticketUtil.preFillFieldsMap[deptId] = layoutPreFillMap
                    }
                }
                val patternData = ArrayList<ZPlatformContentPatternData>()
                // The CC field is added first so it sits at the top of the form. It uses the
                // email-chip pattern instead of its own type.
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
                // The template picker is only added when templates were loaded, which happens only
                // for new tickets.
                if (currentTemplatesList.size > 0) {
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
                        // A header row has no field and carries the section name. The last
                        // argument marks the row as a header.
                        var fieldProperty = FieldProperty(null, null, section.sectionName, true)
                        var ccPatternData = ZPlatformContentPatternData(
                            section.sectionName,
                            fieldProperty,
                            "SectionHolder"
                        )
                        patternDataMap[section.sectionName] = ccPatternData
                        patternData.add(ccPatternData)
                        for (field in section.fields) {
                            val ticketField =
                                TicketBinderUtil.getInstance(context)
                                    .checkAndGetTranslatedFieldValue(field) ?: continue
                            if (ticketField.id == null) {
                                continue
                            }
                            // contactId is always allowed for a user who is not signed in. Any
                            // other field needs a non-empty API name and must pass isAllowedField.
                            var isAllowed: Boolean =
                                ((!prefUtil.isUserSignedIn && "contactId".equals(
                                    ticketField.apiName,
                                    true
                                ))
                                        || (!TextUtils.isEmpty(ticketField.apiName) && isAllowedField(
                                    ticketField
                                )))
                            val isHiddenField = (isHiddenField(ticketField))
                            // Hidden fields get no row, but allowed ones are kept so their
                            // pre-fill values can still be checked.
                            if (isHiddenField && isAllowed) {
                                hiddenFieldsToCheckForPreFill.add(ticketField)
                            }
                            // accountId gets a row whenever accounts were loaded, even if it is
                            // not in the allowed list. Read-only and hidden fields never get a
                            // row.
                            if ((isAllowed || (ticketField.apiName == "accountId" && accountsList.isNotEmpty()))
                                && !ticketField.isReadOnly && !isHiddenField
                            ) {
                                if ("email".equals(
                                        ticketField.apiName,
                                        true
                                    )
                                ) {
                                    // These changes alter the shared TicketField object itself.
                                    // Email becomes mandatory, subject gets its own "Subject" row
                                    // pattern, and contactId is shown as plain text.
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
                                if ("accountId" == ticketField.apiName) {
                                    // The first account with mapping type "PRIMARY" is picked, if
                                    // there is one. The row shows its name, while its id is kept
                                    // in currentAccountId.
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
                                // The id-to-name entry is stored before dependencies are resolved,
                                // so this field's own id is already in the map at that point.
                                fieldIdNameMap.put(ticketField.id, ticketField.apiName)
                                checkAndFillDependencyFieldIds(fieldProperty)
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
                    // isDataLoaded is set only on a successful build.
                    isDataLoaded = true
                    onSuccess.invoke(patternData)
                } ?: run {
                    ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, exception, false)
                    exception = null
                }
            }
        }

    }

}
