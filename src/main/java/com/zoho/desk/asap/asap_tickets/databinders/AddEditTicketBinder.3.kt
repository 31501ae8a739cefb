package com.zoho.desk.asap.asap_tickets.databinders

import android.text.TextUtils
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_community.repositorys.UserTicketCallback
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.GuestTicketCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketDetailsListener
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsAPIRepo
import com.zoho.desk.asap.asap_tickets.utils.FieldProperty
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class AddEditTicketBinder: ZDPortalEditListBinder() {
    
    private lateinit var apiRepository: TicketsAPIRepo
    private lateinit var multiselectOnValuesChange: ((String, List<String>)->Unit)
    private lateinit var multiSelectValuesBridge: HashMap<String, ChipListBinder>
    private var ticketDetails: Ticket? = null
    var isTicketEdit: Boolean = false
    private lateinit var chipListBinder: CCChipListBinder
    private var deptId: String? = null
    private lateinit var descWebViewHandler: ZDPortalWebViewBinder

    /**
     * Walks the template JSON recursively and appends every key with a usable value to list, which
     * is also returned. A null jsonObject throws NullPointerException, and failures inside a
     * nested object are swallowed so its siblings are still read.
     */
    private fun getPreFillTicketFiledsListForTemplate(jsonObject: JsonObject?, list: ArrayList<PreFillTicketField>):ArrayList<PreFillTicketField>{
        for (key in jsonObject!!.keySet()) {
            val jsonElement = jsonObject[key]
            var data:Any? =null
            try{
                // When asJsonObject succeeds, the nested object is walked first. If e() then
                // throws, the object itself stays in data and its key is added too.
                val jsonObject = jsonElement.asJsonObject
                data = jsonObject
                try {
                    getPreFillTicketFiledsListForTemplate(jsonObject, list)
                }catch (e: Exception){
                    // continue
                }
            }catch(e:Exception){
            }
            try{
                data = jsonElement.e()
            }catch (e: Exception){
            }
            // These keys are never pre-filled from a template, whatever their value. Keys whose
            // value could not be read are also skipped.
            if (data != null && !key.equals("email", true) && !key.equals("contactId", true) && !key.equals("accountId", true) && !key.equals("secondaryContacts", true) ){
                list.add(PreFillTicketField(key,data,true))
            }
        }
        return list
    }

    private fun triggerSendAPI(map: HashMap<String, Any>, onSuccess: ((Ticket) -> Unit), onFail: ((ZDPortalException) -> Unit)) {
        // Editing updates the ticket whose id is in ticketDetails. Creating goes to the user
        // endpoint when signed in, otherwise to the guest endpoint.
        if (isTicketEdit) {
            ZDPortalTicketsAPI.updateTicket(TicketDetailsListener(onFail, onSuccess), ticketDetails?.id, map, null)
        } else {
            if (prefUtil.isUserSignedIn()) {
                ZDPortalTicketsAPI.createTicket(
                    UserTicketCallback(onSuccess, onFail, 1),
                    map,
                    null
                )
            } else {
                ZDPortalTicketsAPI.createGuestTicket(GuestTicketCallback(onSuccess, onFail, 0), map, null)
            }
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        var fieldProperty = data.data as? FieldProperty
        val field:TicketField? = fieldProperty?.ticketField
        val section = (data.data as? FieldProperty)?.sectionName
        var maxCharacter = field?.maxLength
        // A maxLength of zero or below means no limit, so 0 becomes null.
        maxCharacter =  if(maxCharacter!=null && maxCharacter > 0) maxCharacter else null
        
        for (viewData in items) {
            
            TicketBinderUtil.getInstance(context).renderTicketField(viewData, fieldProperty)
            
            when(viewData.key){
                "zpwarning" -> {
                    field?.let {
                        // Views are stored by apiName so they can be looked up later by field.
                        errorViewMap[it.apiName] = viewData
                    }
                }
                "warningHolder" -> {
                    field?.let {
                        errorViewHolderMap[it.apiName] = viewData
                    }
                }
                "zpediticon" -> {
                    
                    var editIconImg = when(field?.type){
                        "Picklist", "Multiselect", "LookUp" -> R.drawable.zdp_ic_down_arrow
                        "Date", "DateTime" -> R.drawable.zdp_ic_date_field
                        else -> null
                    }
                    
                    editIconImg?.let {
                        val drawable = deskCommonUtil.getDrawable(context, it)
                        viewData.setImageData(drawable = drawable)
                    }

                    // Disabled holders get no edit icon.
                    if(data.patternKey == "DisableHolder" || data.patternKey == "DisableChipHolder" ){
                        viewData.isHide = true
                    }else{
                        viewData.isHide = false
                    }
                }
                "zpmandatorylabel" -> {
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory))
                    // The label is hidden only when both the field and the property say not
                    // mandatory. With a null field, field?.isMandatory == false is false, so the
                    // label shows.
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
                    
                    when(data.patternKey){

                        "Picklist" -> {
                            if (field?.isNested == true){
                                // Nested picklist levels are joined by "::"; only the last level is shown
                                val pickkList = (fieldProperty?.value ?: "").split("::")
                                TicketBinderUtil.getInstance(context).removeEmptyStrings(pickkList).let {
                                    if (it.isNotEmpty()) {
                                        // For example, "India:: Tamil Nadu" shows "Tamil Nadu"
                                        // after trimming.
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
                            
                            // One ChipListBinder is kept per uniqueId and reused on every rebind,
                            // so one instance serves the same row each time.
                            if (multiSelectValuesBridge[data.uniqueId] == null){
                                multiSelectValuesBridge[data.uniqueId] = ChipListBinder(context, data.uniqueId, null, multiselectOnValuesChange)
                            }
                            viewData.setListDataBridge(multiSelectValuesBridge[data.uniqueId])
                            val listBinder = multiSelectValuesBridge[data.uniqueId]
                            listBinder?.let {
                                // An empty or null value gives no chips. "a,b" gives ["a","b"];
                                // pieces are not trimmed, so "a, b" gives "a" and " b".
                                val values = if (TextUtils.isEmpty(fieldProperty?.value)) {
                                    ArrayList<String>()
                                } else {
                                    fieldProperty?.value?.split(",")
                                }
                                values?.let {
                                    // Tags are replaced in place rather than reassigned, and only
                                    // when tags is an ArrayList.
                                    if (listBinder.tags == null){
                                        listBinder.tags = ArrayList()
                                    }
                                    (listBinder.tags as? ArrayList<String>)?.clear()
                                    (listBinder.tags as? ArrayList<String>)?.addAll(it)
                                }
                                // The chip UI is refreshed so it shows the new tags.
                                listBinder.uiHandler?.refresh()
                            }
                            
                        }
                        
                        "Date" -> {
                            viewData.setData(fieldProperty?.value, rawData = getRawDataForDate(fieldProperty?.value))
                        }

                        "DateTime" -> {
                            viewData.setData(fieldProperty?.value, rawData = getRawDataForDateTime(fieldProperty?.value))
                        }

                        "Boolean","DisableSwitchHolder" -> {
                            val getText = fieldProperty?.value
                            val tt = field?.defaultValue
                            // The switch is on if either the value or the default parses as true
                            // (case-insensitive). Value "false" with default "true" still shows it
                            // on.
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

                    if (field?.apiName == "subject" && zdpCommonUtil.isKBAvailable()) {
                        // Related articles are attached only to the subject field, and only when
                        // the knowledge base is available.
                        viewData.setListDataBridge(RelatedArticleBinder(context, deptId))
                    }
                    if (fieldName.equals("description", true)){
                        viewData.webViewDataBridge = descWebViewHandler
                        // A null or empty value is passed as "".
                        descWebViewHandler.updateContent(fieldProperty?.value?.takeIf { it.isNotEmpty() } ?: "")
                    }
                }
            }

        }
        return items
    }

   
}
