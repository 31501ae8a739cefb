package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File

class AddEditTicketBinder : ZDPortalEditListBinder() {
    private var ticketDetails: Ticket? = null
    private var isLayoutClosed = false
    private var isDeptClosed = false
    internal var isTicketEdit = false
    private var isFromOrientationChange = false
    private var hiddenFieldsToCheckForPreFill = arrayListOf<TicketField>()
    private var isDataLoaded = false
    private var deptId: String? = null
    private var layoutId: String? = null
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    internal lateinit var ticketUtil: TicketUtil
    private lateinit var propertyMap: LinkedHashMap<String, FieldProperty>
    private lateinit var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>
    private lateinit var validationUtil: ValidationUtil
    private lateinit var currentContacts: ArrayList<ASAPContact>

    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (stateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
                            editListUIHandler: ZPlatformOnEditListUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, editListUIHandler, navigationHandler)
        isFromOrientationChange = getUiHandler()?.savedInstanceState != null
        intHTMLParse()
        bundle?.getString("departmentId")?.let {
            deptId = it
        }
        bundle?.getString("layoutId")?.let {
            layoutId = it
        }
        // A "ticketDetails" entry switches the screen to edit mode. Its department and layout
        // replace any "departmentId" and "layoutId" read above, and attachments are turned off.
        bundle?.getString("ticketDetails")?.let {
            ticketDetails = getGson().b(Ticket::class.java, it)
            // If departmentId or layoutId is null, toString() stores the literal text "null", not
            // a null reference.
            deptId = ticketDetails?.departmentId.toString()
            layoutId = ticketDetails?.layoutId.toString()
            // Cleared first so that running initialize again does not add the same contacts twice.
            currentContacts.clear()
            val contactsData = bundle.getString("contactsData")
            if (contactsData != null) {
                currentContacts.addAll(getGson().c(contactsData, object : TypeToken<ArrayList<ASAPContact>>(){}.type))
            }
            setHasAttachPerm(false)
            isTicketEdit = true
        }
        // Both flags default to true when the key is absent. With no bundle at all they keep their
        // earlier values.
        isDeptClosed = bundle?.getBoolean("isDeptFinished", true) ?: isDeptClosed
        isLayoutClosed = bundle?.getBoolean("isLayoutFinished", true) ?: isLayoutClosed
        getNavHandler()?.subscribeForResult("navigateToKBArticle")
        // In edit mode the title is the ticket number followed by "#", for example "101#".
        setScreenTitle(if (!isTicketEdit) getDeskCommonUtil().getString(getContext(), R.string.DeskPortal_Dashboard_addticket_title) else "${ticketDetails?.ticketNumber}#")
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // Looked up by department, then by layout. This is null when either level has no entry.
        preFillTicketFieldsList = ticketUtil.preFillTicketFields[deptId]?.get(layoutId)
    }

    /**
     * The alert is requested only after the data has loaded.
     */
    override fun needToShowAlert(): Boolean = isDataLoaded

    override fun onListRendered() {
        super.onListRendered()
        val isRestored = getUiHandler()?.savedInstanceState != null
        // On a restored screen only the layout rules are applied again. Prefill and dependency
        // mapping run only on the first render, so restored input is not overwritten.
        if (isRestored) {
            checkAndApplyLayoutRules()
        } else {
            if (!hiddenFieldsToCheckForPreFill.isNullOrEmpty()) {
                preFillTicketFieldsList?.let {
                    for (field in hiddenFieldsToCheckForPreFill) {
                        val valueIndex = isAvailableInPreFillTicketFields(field.apiName)
                        // -1 means the field has no prefill entry, so its property is left as it
                        // is.
                        if (valueIndex != -1) {
                            propertyMap[field.apiName] = FieldProperty(field, getValueOfTicketFieldValue(it[valueIndex].fieldValue,
                                field.type.equals("DateTime", true), field.type.equals("Date", true)), null, false)
                        }
                    }
                }
            }

            // Dependencies of Picklist and Multiselect fields are mapped before the layout rules
            // and the prefill run.
            for (key in patternDataMap.keys) {
                val data = (patternDataMap[key]?.data as? FieldProperty) ?: continue
                data.ticketField ?: continue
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

    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        // The checkbox state is stored as the text "true" or "false".
        changePropValAndApplyLR(recordId, isChecked.toString(), true)
    }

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
            // An empty mandatory field is flagged only when it loses focus. The email format is
            // checked only on focus loss and only for a non-empty value.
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
        // Despite its name, this is true only for fields that are neither Date nor DateTime. It is
        // passed as the third argument.
        val isDateOrDateTime = fieldType != "Date" && fieldType != "DateTime"
        changePropValAndApplyLR(recordId, newValue, isDateOrDateTime)
    }

    override fun retryAction() {
        super.retryAction()
        getUiHandler()?.refresh()
    }

    override fun uploadToServer(callback: ZDPortalCallback.UploadAttachmentCallback, attachmentFile: File?, extraParams: HashMap<String, String>?) {
        ZDPortalTicketsAPI.uploadAttachment(callback, attachmentFile, extraParams)
    }
}
