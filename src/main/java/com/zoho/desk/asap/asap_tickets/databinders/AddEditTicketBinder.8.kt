package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.ValidationRuleAction
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

// Binder for the ticket add/edit form.
class AddEditTicketBinder : ZDPortalEditListBinder() {

    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    private var currentTemplateId: String? = null
    private var fieldClicked: String? = null
    private lateinit var popupListBinderSelectedArticle: KBArticle
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    private var deptId : String? = null
    private var layoutId : String? = null
    private var fieldIdNameMap = LinkedHashMap<String?, String?>()
    private var patternDataMap = LinkedHashMap<String?, ZPlatformContentPatternData>()
    lateinit var ticketUtil: TicketUtil
    private var isDeptClosed : Boolean = false
    private var isLayoutClosed : Boolean = false

    /**
     * Applies pre-fill values to each field that is not edited, not disabled and not "template".
     * With fromClient false, only fields named in list change. With fromClient true, every
     * remaining field is set, using list first, then the stored preFillTicketFieldsList.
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
                    // A match in list wins over the stored value and also sets editability. Stored
                    // values keep editable true.
                    isAvailable != -1->{
                        stringResource = list[isAvailable].fieldValue
                        editable = list[isAvailable].isEditable
                    }
                    isStored != -1->{
                        stringResource = preFillTicketFieldsList?.get(isStored)?.fieldValue
                    }
                }
                if (field.type == "Date"){
                    (stringResource as? String)?.let {
                        // Date strings are converted only when they come from list in a client
                        // call. Stored dates are passed through unchanged.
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
     * dependentField is translated through fieldIdNameMap to the patternDataMap key. Clearing
     * dependentAllowedValues makes getBundle fall back to the field's full allowedValues. The
     * field is then reset to its default value.
     */
    private fun resetDependentItems(dependentField:String?,validate:Boolean=false){
        (patternDataMap[fieldIdNameMap[dependentField]]?.data as? FieldProperty)?.let { fp->
            fp.ticketField?.let { f->
                fp.dependentAllowedValues = null
                changeValueOfTicketProp(fieldIdNameMap[dependentField], f.defaultValue, false, validate)
            }
        }
    }

    internal fun setResultToBinders(shouldMoveToNext:Boolean=false){
        val bundle = Bundle()
        bundle.putBoolean("needRefresh", true)
        getNavHandler()?.setResult("ticketsWidgetRefresh",bundle)
        getNavHandler()?.setResult("addTicketRes", bundle)
        // Screens are popped in order: the department screen while it is open, then the layout
        // screen, and the form finishes only when both are closed.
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
     * The result always has "validationFailed". "errorEnabled" is present only when validation
     * failed for a field with a ticket field. With no action, or no ticket field, it reports false
     * whatever validationFailed was.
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

    override fun bindTopNavigation(list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(list)
        list.forEach{ navItem ->
            when(navItem.key){
                "zpattachment"->{
                    navItem.setImageData(icon = getDeskCommonUtil().getDrawable(getContext(), R.drawable.zdp_ic_action_attach))
                }
                "zpsend"->{
                    navItem.setData(getDeskCommonUtil().getString(getContext(),R.string.DeskPortal_Options_send))
                }
            }
        }
        return list
    }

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
                // Kept because getBundle reads it to find the clicked field once navigation builds
                // the bundle.
                fieldClicked = (data?.data as? FieldProperty)?.ticketField?.apiName
                (data?.data as? FieldProperty)?.ticketField?.let {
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
                    // Any value other than "true" (case-insensitive) flips to "true", including
                    // null.
                    changeValueOfTicketProp(uiProps?.uniqueId, it.value.toBoolean().not().toString(), false, false)
                }
            }
            "submitTicket" -> {
                checkAndSend()
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        val fieldProp = patternDataMap[fieldClicked]?.data as? FieldProperty
        val field = fieldProp?.ticketField
        bundle.putString("fieldApiName", field?.apiName)
        bundle.putString("reqKey", actionKey)
        bundle.putString("fieldLabel", field?.displayLabel)
        // Values narrowed by a parent field take precedence over the field's own allowed values.
        val alloValues = fieldProp?.dependentAllowedValues ?: field?.allowedValues
        when (actionKey) {
            "openMultiPickList","openLookup","openPickList" -> {
                // This branch returns a new bundle, so the entries put on bundle above are lost,
                // which is why reqKey is put again. The !! throws when neither allowed-values list
                // exists. Each value maps to itself, with order kept.
                return getZdpCommonUtil().getBundleForPickList(
                    LinkedHashMap(alloValues?.associateWith { it }!!),
                    if(field?.displayLabel != null) field.displayLabel else screenTitle,
                    fieldProp?.value
                ).apply {
                    putString("reqKey", actionKey)
                    putString("fieldType",field?.type)
                    putBoolean("isNested",field?.isNested == true)
                    // accountId and template get the lookup extras even when opened as a plain
                    // pick list. productId gets its selectedId only through openLookup.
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
                // popupListBinderSelectedArticle must be assigned before this action, or the
                // lateinit access throws.
                bundle.putString("articleId", popupListBinderSelectedArticle.id)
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
                // Sends a copied list of the current uploads so the picker knows what is already
                // attached.
                bundle.putParcelableArrayList("existingAttachments",ArrayList(uploadedAttachment.values))
                bundle.putString("currentAction", actionKey)
            }
            else -> {
                bundle.putString("currentAction", actionKey)
            }
        }
        return bundle
    }
}
