package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class AddEditTicketBinder : ZDPortalEditListBinder() {

    private lateinit var appContext: Context
    private var deptId: String? = null
    private var layoutId: String? = null

    private lateinit var validationUtil : ValidationUtil
    var isTicketEdit = false

    private lateinit var ticketUtil: TicketUtil
    private lateinit var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>

    private lateinit var chipListBinder: CCChipListBinder

    private var currentAccountId: String? = null
    private var currentProductId: String? = null

    private lateinit var hiddenFieldsToCheckForPreFill : ArrayList<TicketField>

    /**
     * Checks every editable field, collects standard fields into sendMap and custom fields into
     * customFieldMap, and scrolls to the first field that failed. Validation rules run and the
     * request is sent only when every local check passes.
     */
    private fun checkAndSend(){
        var sendMap = HashMap<String, Any?>()
        var customFieldMap = JsonObject()
        if(!isTicketEdit) {
            sendMap["departmentId"] = deptId
            sendMap["layoutId"] = layoutId
        }

        // First field that failed validation; the list is scrolled to it
        var fieldProperty: FieldProperty? = null
        var isValid = true

        for ((_, contentPatternData) in patternDataMap) {
            if ((contentPatternData.data as? FieldProperty) != null) {
                val fieldPropertyItem = contentPatternData.data as FieldProperty
                val ticketField = fieldPropertyItem.field ?: continue;
                val fieldApiName = ticketField.apiName ?: continue;
                // Template, excluded and disabled fields are neither checked nor sent.
                if(fieldApiName == "template" || fieldPropertyItem.excluded || fieldPropertyItem.disabled)
                    continue


                (fieldPropertyItem.value ?: "").let { fieldPropertyItem.value = it }
                // The value was set to non-null just above, so the later non-null assertions on
                // Date, DateTime and the send step depend on that line.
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
                        // The placeholder becomes an empty string, so the mandatory check below
                        // treats it as unset.
                        if ("-None-" == fieldPropertyItem.value) {
                            fieldPropertyItem.value = ""
                        }
                    }
                    "Date" -> {
                        // The format check further down runs on this reformatted value, not on the
                        // text the user entered.
                        fieldPropertyItem.value = validationUtil.formatDate(fieldPropertyItem.value!!)
                    }
                    "DateTime" -> {
                        fieldPropertyItem.value = validationUtil.formatDateTime(fieldPropertyItem.value!!)
                    }
                    "Boolean" -> {
                        if(ticketField.isMandatory) {
                            // A mandatory Boolean counts only when its value is "true" in any
                            // letter case. "false" fails here, although the blank check below
                            // would accept it.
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


                // forceRequired makes a field required even when the field itself is not marked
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


                fieldPropertyItem.value?.let {
                    if(it.isNotBlank()){
                        // true means the value is invalid.
                        val checkResult :Boolean = when(ticketField.type?:"") {
                            "Number" -> {
                                // Only plain digits pass. "-5" and "3.0" fail.
                                !TextUtils.isDigitsOnly(it)
                            }
                            "Percent" -> {
                                // "12", "12.5" and "12.5%" pass. ".5" and "12.%" fail.
                                val pattern = "^\\d+(\\.\\d+)?(%)?$"
                                val regex = Pattern.compile(pattern)
                                !regex.matcher(it).matches()
                            }
                            "Decimal", "Currency" -> {
                                // With decimalPlaces 2, "3" and "3.14" pass and "3.141" fails.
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
                                    // 'Z' is a literal here, so only the shape of the text is
                                    // checked and no offset is read.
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
                // Every field that reaches this point is sent, including empty ones. Custom fields
                // are nested under "cf", and the rest go at the top level.
                if (ticketField.isCustomField)
                    customFieldMap.addProperty(fieldApiName, fieldPropertyItem.value!!)
                else
                    sendMap[fieldApiName] = fieldPropertyItem.value!!
            }
        }

        // These are set after the field loop, so they replace any field value with the same key.
        if(currentProductId != null)
            sendMap["productId"] = currentProductId!!
        if(currentAccountId != null)
            sendMap["accountId"] = currentAccountId!!

        // Hidden fields are sent with their pre-filled values for the current department and layout
        if(!isTicketEdit) {
            if (hiddenFieldsToCheckForPreFill.isNotEmpty()) {
                // Pre-filled values are looked up by department and then by layout. A hidden field
                // with no pre-filled entry is left out of the request.
                ticketUtil.preFillTicketFields[deptId]?.let { preFillTicketFields ->
                    if (preFillTicketFields.containsKey(layoutId)) {
                        val currentTicketFields = preFillTicketFields[layoutId]
                        currentTicketFields?.let { it ->
                            for (hiddenField in hiddenFieldsToCheckForPreFill) {
                                val hiddenApiName = hiddenField.apiName!!
                                val position = isAvailableInPreFillTicketFields(it, hiddenApiName)
                                if (position != -1) {
                                    val preFilledValue = it[position].fieldValue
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

        // "cf" is added only when there is at least one custom field.
        if (customFieldMap.size() > 0)
            sendMap["cf"] = customFieldMap

        // The scroll position is the key's index in the map's insertion order. No scroll happens
        // when no key matches the field's api name.
        val keysList = ArrayList(patternDataMap.keys)
        if (keysList.indexOf(fieldProperty?.field?.apiName) != -1)
            this.uiHandler?.scrollToPosition(keysList.indexOf(fieldProperty?.field?.apiName), true)
        if (isValid) {
            this.isValidationRuleAppliedNew(patternDataMap, { status, reRender, field ->
                if (!status) {
                    isdataloading = true
                    this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    this.showLoader()
                    // The value stored under contactId is sent under contactName instead.
                    if(sendMap["contactId"] != null) {
                        sendMap["contactName"] = sendMap["contactId"] as String
                        sendMap.remove("contactId")
                    }
                    // Pending attachment deletions are issued before the ticket request is sent.
                    for (id in toDelete)
                        deleteAttachments(id)
                    val uploads = ArrayList<String>()
                    for ((_, value) in uploadedAttachment)
                        uploads.add(value.responseId)
                    if(uploads.isNotEmpty())
                        sendMap["uploads"] = uploads
                    // Signed-in users always send this key, as an empty list when there are no
                    // chips. Signed-out users never send it.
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

                    checkAndPopulateExtraInfoForTNAppTickets(customFieldMap, sendMap)
                    checkForDescriptionExtraClass(sendMap,AddEditTicketSuccessHandler(this),AddEditTicketFailureHandler(this))
                }
                // The toast depends only on reRender, so it can appear whether or not the request
                // was sent.
                if (reRender)
                    this.uiHandler?.showToast(this.deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_addTicket_validation_failure))

                // Scrolls to the field reported by the validation rules, using the same key lookup
                // as above.
                val keysList = ArrayList(patternDataMap.keys)
                if (keysList.indexOf(field?.field?.apiName) != -1)
                    this.uiHandler?.scrollToPosition(keysList.indexOf(field?.field?.apiName), true)

            })
        }
    }

}
