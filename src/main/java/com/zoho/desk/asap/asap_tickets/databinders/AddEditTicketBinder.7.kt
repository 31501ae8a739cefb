package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.response.ValidationRuleCondition
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddEditTicketBinder : ZDPortalEditListBinder() {
    private lateinit var deptId: String
    private var currentProductId: String? = null
    private lateinit var layoutId: String
    internal var ticketDetails: Ticket? = null
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    private lateinit var allowedFields: ArrayList<String>
    private lateinit var patternDataMap : LinkedHashMap<String, ZPlatformContentPatternData>
    lateinit var propertyMap : LinkedHashMap<String,FieldProperty>
    lateinit var fieldIdNameMap : LinkedHashMap<String,String>
    private val htmlConversionKeys = HashMap<String, String>()
    internal lateinit var ticketUtil: TicketUtil
    private var isDeptClosed = false
    private var isLayoutClosed = false
    private lateinit var currentValidationRules: ArrayList<ValidationRule>
    private lateinit var validationUtil: ValidationUtil
    internal var isTicketEdit: Boolean = false
    private lateinit var editTicketFields: ArrayList<String>

    /**
     * Null or unparseable text is swallowed and returns the current time, not an error.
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
     * The pattern follows the device's 24-hour setting. Text written in the other clock style
     * fails to parse and falls back to the current time.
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
     * Custom field values come from the ticket's customFields keyed by apiName. Other fields are
     * read from the ticket response.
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

        // Only non-null Date and DateTime values are reformatted for display; other types are
        // returned as read.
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
     * For signed-in users, email and contactId are added as read-only patterns, so rules targeting
     * them can be checked even though they are not form fields.
     */
    private fun isValidationRuleAppliedNew(
        changedFields: HashMap<String,ZPlatformContentPatternData>,
        completion: (validationFailed: Boolean, ruleApplied: Boolean, dependentField: FieldProperty?) -> Unit
    ) {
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
                    // Null conditions give an empty result list to matchesPattern.
                    getConditionResultListForValidationRule(condition.conditions)
                } else arrayListOf()

                // check applied pattern
                val isPatternApplied =
                    ticketUtil.matchesPattern(condition.pattern, conditionResultList)

                // handle action
                val changedPattern = allPatterns[validationRule.fieldName]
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
                    // A failed action with its error shown sets ruleApplied to false. A failed
                    // action without an error shown sets it to true.
                    if (ruleApplied != false && actionFailed) {
                        ruleApplied = !errorEnabled
                    }
                    // Stop checking this rule's remaining conditions once an error is shown
                    if (errorEnabled) {
                        expDepField = changedPattern.data as? FieldProperty
                        // This only leaves the current rule's conditions; later rules are still
                        // evaluated, and a later error replaces expDepField.
                        break
                    }
                } else {
                    // If no pattern data exists for the field, update flags with the pattern result
                    validationFailed = validationFailed || isPatternApplied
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
     * One result per condition, kept in the same order as the conditions.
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

    private fun getValueOfTicketFieldValue(obj: Any, val1: Boolean, val2: Boolean): String {
        var value = ""
        // If both flags are true, escaping wins and normalizing is skipped.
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
     * Dependent fields named in the mapping response get its selected values, and their value is
     * set to the first one. Child fields absent from the response are reset. With no response for
     * this field, every child is reset.
     */
    private fun handleDependencyMapping(fieldProp: FieldProperty, fromOnChange: Boolean) {

        // change form field value
        fieldProp.ticketField?.run {
            val dependencyResponse = dependancyMappingResponseMap[fieldProp.fieldId]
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
                                    // An empty or null selection leaves the dependent field's
                                    // current value unchanged.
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

    /**
     * Each key is the raw character and each value is the entity it becomes.
     */
    private fun intHTMLParse() {
        htmlConversionKeys.apply {
            put("\"", "&quot;") // double quote
            put("'", "&#39;") // single quote
            put("<", "&lt;") // less-than
            put(">", "&gt;") // greater-than
        }
    }

    /**
     * In edit mode, fields listed in editTicketFields are kept off the form, but their current
     * ticket value still goes into propertyMap. That map is what validation conditions read.
     */
    private fun isAllowedField(field: TicketField): Boolean {
        val currentAllowed: Boolean
        if (isTicketEdit && editTicketFields.contains(field.apiName)) {
            val ticketUtil = TicketBinderUtil.getInstance(context)
            val value = ticketUtil.getTicketPropValueFromTicketResponse(field.apiName, ticketDetails)
            propertyMap[field.apiName] = FieldProperty(field, value, null, false)
            currentAllowed = false
        } else {
            // Outside that case, custom fields are always allowed and standard fields only when
            // listed in allowedFields.
            currentAllowed = field.isCustomField || allowedFields.contains(field.apiName)
        }
        return currentAllowed
    }

    /**
     * Returns the index of the first prefill entry for the field, or -1 when the list is null or
     * nothing matches. For contactId, an entry named contactId or contactName matches.
     */
    private fun isAvailableInPreFillTicketFields(fieldName: String) =
        preFillTicketFieldsList?.indexOfFirst {
            it.fieldApiName == fieldName || (fieldName.equals(
                "contactId",
                true
            ) && "contactName" == it.fieldApiName)
        } ?: -1

    /**
     * Unlike the overload above, contactId is looked up only as contactName.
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
     * A field is never hidden while editing, or when the department has no field list for this
     * layout.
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
     * Entries whose data is not a FieldProperty, or has no ticketField or apiName, are skipped.
     * The rest get their value from the loaded ticket.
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
                        // The department and layout closed flags are handed on, so the preview
                        // screen knows whether those pickers were finished.
                        putBoolean("isDeptFinished", isDeptClosed)
                        putBoolean("isLayoutFinished", isLayoutClosed)
                    })
                    .setNavigationKey("ticketDetailPreviewScreen")
                    .build()
            )
        }
    }
}
