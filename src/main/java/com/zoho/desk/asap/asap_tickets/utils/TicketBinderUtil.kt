/*
 * Fills ticket screen views and builds navigation bundles from ticket data. A single shared
 * instance holds the app context, the common and ticket helper singletons, and the tickets
 * database. The render methods switch on each view item's key and set that item's text, image or
 * visibility. Field labels and section names are translated through string resources looked up by
 * name, and fall back to the server text when no resource exists. The reply and comment bundles
 * carry entities serialized with Gson, plus integer flags for conversation type and event type.
 */
package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/**
 * Stateless apart from the helpers it holds, so every screen can share one instance.
 */
class TicketBinderUtil(private val context: Context) {

    private val deskCommonUtil = DeskCommonUtil.getInstance()
    private val ticketUtil = TicketUtil.getInstance()
    private val ticketsDB = DeskTicketsDatabase.getInstance(context)
    private  var gson: Gson = Gson()

    companion object{

        // The first context passed in is kept for the life of the process. Later getInstance calls
        // return this instance and ignore their argument.
        private var INSTANCE: TicketBinderUtil? = null

        fun getInstance(c: Context): TicketBinderUtil{

            if(INSTANCE == null)
                INSTANCE = TicketBinderUtil(c)

            return INSTANCE!!

        }

    }

    // Looks up a localized string resource for the given field name, null when none exists
    private fun getStringFromRes(name : String?): String? {
        val packName = context.packageName
        // The resource name is a fixed prefix followed by the field name; a null name becomes the
        // text "null" here. getIdentifier returns 0 when no such string exists, so 0 means "no
        // translation".
        val id = context.resources.getIdentifier("DeskPortal.Ticket.Field.${name}", "string", packName)
        if (id != 0) {
            val translatedString = DeskCommonUtil.getInstance().getString(context, id)
            return translatedString
        }
        return null
    }

    /**
     * Only built-in fields are translated, looked up by apiName. Custom fields keep their server
     * label. The label is changed on the passed object itself, which is then returned. A null
     * field gives null.
     */
    fun checkAndGetTranslatedFieldValue(field: TicketField?): TicketField?{
       field?.let { ticketField->
           if(!ticketField.isCustomField){
               ticketField.displayLabel =  getStringFromRes(ticketField.apiName)?:ticketField.displayLabel
           }
       }
        return field
    }

    fun checkAndTranslateSectionName(sectionName: String?): String?{
        // Two server section titles map to resource keys. For example, "Case Information" looks up
        // "DeskPortal.Ticket.Field.ticketInformation". Any other name is looked up as it stands,
        // and the original title is returned when nothing matches.
        var mName = if(sectionName == "Case Information") "ticketInformation" else if(sectionName == "Additional Information") "additionalInformation" else sectionName
        return getStringFromRes(mName)?:sectionName
    }

    /**
     * Entries whose data is not a FieldProperty, or whose value is null, are dropped. The result
     * is a HashMap, so the form's insertion order is not kept.
     */
    fun getCurrentVisibleViewsIntheForm(patternDataMap : LinkedHashMap<String, ZPlatformContentPatternData>): HashMap<String, ZPlatformContentPatternData> {
        val mMap = HashMap<String, ZPlatformContentPatternData>()
        for (key in patternDataMap.keys){
            val item = patternDataMap[key]?:continue
            if(item.data is FieldProperty){
                val fieldProperty = item.data as FieldProperty
                if(!fieldProperty.isHidden && !fieldProperty.isDisabled){
                    mMap[key] = item
                }
            }
        }
        return mMap
    }

    /**
     * Maps a field apiName to display text. Reference fields give a readable name rather than the
     * id: "productId" gives the product name and "assigneeId" the assignee name. "departmentId"
     * returns the raw id. A null or unknown prop gives null.
     */
    fun getTicketPropValueFromTicketResponse(prop: String?, ticketResponse: Ticket?): String? {
        return when (prop) {
            "subject" -> ticketResponse?.subject
            "accountId" -> ticketResponse?.getAccount()?.accountName
            "description" -> ticketResponse?.description
            "language" -> ticketResponse?.language
            "layoutId" -> ticketResponse?.layoutDetails?.layoutName
            "priority" -> ticketResponse?.priority
            "productId" -> ticketResponse?.product?.productName
            "departmentId" -> ticketResponse?.departmentId
            "status" -> ticketResponse?.status
            "category" -> ticketResponse?.category
            "email" -> ticketResponse?.email
            "phone" -> ticketResponse?.phone
            "classification" -> ticketResponse?.classification
            "channel" -> ticketResponse?.channel
            "assigneeId" -> ticketResponse?.assignee?.name
            "subCategory" -> ticketResponse?.subCategory
            "dueDate" -> ticketResponse?.dueDate
            else -> null
        }
    }

    fun passDataToTicketReply(
        reqKey: String,
        ticketId: String,
        conversation: ConversationEntity?,
        entity: TicketCommentEntity?,
        isCCEnabled: Boolean,
        ccEmailList: List<ASAPContact>? = null,
        ticketChannel: String?
    ): Bundle {
        val bundle = Bundle()
        // Any other reqKey returns an empty Bundle.
        when (reqKey) {
            "zpReply", "editDraft" -> {
                conversation?.let {
                    bundle.putString("conversation", gson.toJson(conversation))
                }?:run {
                    // Without a conversation, reply against a placeholder first thread
                    val newConversation = TicketThreadEntity()
                    newConversation.id = "firstThread"
                    bundle.putString("conversation", gson.toJson(newConversation))
                }
                // CC contacts are serialized only when there is at least one.
                if (ccEmailList != null && !ccEmailList.isEmpty()){
                    bundle.putString("contactsData", gson.toJson(ccEmailList))
                }
                bundle.putString("reqKey", reqKey)
                bundle.putString("ticketId", ticketId)
                // convType 0 marks a reply and 1 a comment. eventType 1 marks editing an existing
                // draft or comment, and 0 a new one.
                bundle.putInt("convType", 0)
                bundle.putInt("eventType", if(reqKey == "editDraft") 1 else 0)
                bundle.putBoolean("isCCEnabled", isCCEnabled)
                bundle.putString("ticketChannel", ticketChannel)
            }
            "zpComment", "commentEdit" -> {
                // With a null entity no "conversation" key is written, unlike the reply branch,
                // which always writes one.
                entity?.let {
                    bundle.putString("conversation", gson.toJson(it))
                }
                bundle.putString("reqKey", reqKey)
                bundle.putString("ticketId", ticketId)
                bundle.putInt("convType", 1)
                bundle.putInt("eventType", if(reqKey == "commentEdit") 1 else 0)
            }
        }
        return bundle
    }

    /**
     * Keeps the input order and drops only zero-length strings, so strings made only of spaces
     * stay in the list.
     */
    fun removeEmptyStrings(array: List<String>): ArrayList<String> {
        val resultList = ArrayList<String>()
        for (item in array) {
            if (item.isNotEmpty()) {
                resultList.add(item)
            }
        }
        return resultList
    }

    /**
     * Each key fills one part of a field row. Keys that match no branch leave the item untouched.
     */
    fun renderTicketField(item: ZPlatformViewData, fieldProperty: FieldProperty?){
        val ticketField = fieldProperty?.field
        when (item.key) {
            "zplabel" -> item.setData(checkAndGetTranslatedFieldValue(ticketField)?.displayLabel)
            "zpStaticToolTip" -> {
                // The static tooltip and the info icon are chosen by toolTipType: "placeHolder"
                // shows this one and "icon" shows the icon. At most one of the two is visible.
                item.isHide = !(ticketField?.toolTip != null && ticketField.toolTipType == "placeHolder")
                item.setData(ticketField?.toolTip)
            }
            "zpePHIlabel" -> {
                // The PHI label and icon show only when isPHI is true. A null field hides both.
                item.isHide = !(ticketField?.isPHI == true)
                item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ephi))
            }
            "zpePHIIcon" -> {
                item.isHide = !(ticketField?.isPHI == true)
                item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_ephi))
            }
            "zpinfoIcon" -> {
                item.isHide = !(ticketField?.toolTip != null && ticketField.toolTipType == "icon")
                item.setData(null, ticketField?.toolTip)
                item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_info))
            }
        }
    }

    fun renderTicketMeta(ticketEntity: TicketEntity?, item: ZPlatformViewData, isDetail: Boolean = false, sectionLabel: String? = null){

        when (item.key) {
            "zpsubject" -> {
                item.setData(ticketEntity?.subject)
            }
            "zpticketnumber" -> {
                // The number is followed by "#". A null entity gives the text "null#".
                item.setData("${ticketEntity?.ticketNumber}#")
            }
            "zpticketstatus" -> {
                // The text is always the overdue label. Whether it is seen is decided by the
                // "zpTicketStatusHolder" branch.
                item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Label_overdue))
            }
            "zpdepartmentname" -> {
                // The department's portal name is read from the local database on the calling
                // thread. The item is hidden when that name is null or empty.
                val departmentName = ticketsDB.departmentDAO().getDeptNameInCustPortal(ticketEntity?.departmentId)?.nameInCustomerPortal
                item.setData(departmentName)
                item.isHide = TextUtils.isEmpty(departmentName)
            }
            "zptime" -> {
                // Detail screens show the full creation date. Lists show the time elapsed since
                // creation.
                item.setData(if (isDetail) deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, ticketEntity?.createdTime))
                else deskCommonUtil.calculateTimeElapsed(context, deskCommonUtil.getDisplayTime(context, ticketEntity?.createdTime)))
            }
            "zprepliescount" -> {
                // The count text and its Int value together pick the singular or plural reply
                // string.
                item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_Reply, R.string.DeskPortal_Ticket_Label_Replies, ticketEntity?.threadCount?:"", ticketEntity?.threadCount?.toInt()?:0))
                // The item is hidden only for exactly "0", so a null count leaves it visible.
                if (ticketEntity?.threadCount == "0") {
                    item.isHide = true
                }
            }
            "zprepliescountseparator" -> {
                if (ticketEntity?.threadCount == "0") {
                    item.isHide = true
                }
            }
            "zpticketnumberseparator" -> {
                // The item is hidden only when the configuration says false. A missing
                // configuration leaves it shown.
                item.isHide = TicketUtil.getInstance().ticketConfiguration?.isTicketChannelAllowed == false
            }
            "zpchannelicon" -> {
                val data = item.setImageData(null, deskCommonUtil.getDrawable(context, ticketUtil.getChannelIcon(ticketEntity?.channel)))
                data.isHide = TicketUtil.getInstance().ticketConfiguration?.isTicketChannelAllowed == false
            }
            "zpticketowner" -> {
                item.setData(ticketEntity?.creatorName)
            }
            "zpUserImage" -> {
                val data = item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_agent_default), ticketEntity?.assigneePhotoURL)
                // The default agent drawable serves as placeholder, and the whole image is hidden
                // when there is no photo URL.
                data.isHide = ticketEntity?.assigneePhotoURL.isNullOrEmpty()
            }
            "zpTicketStatusHolder" -> {
                val dueDate = ticketEntity?.dueDate
                // The holder shows only when the section is not "Closed" (in any case), a due date
                // exists, and that date has passed. For example, a due date 1000 ms in the past
                // gives a difference of 1000 > 0, so the holder is shown.
                item.isHide = !(!"Closed".equals(sectionLabel, ignoreCase = true) && dueDate != null && System.currentTimeMillis() - TicketUtil.getInstance().parseDueDate(dueDate).time > 0)
            }
        }
    }

    /**
     * Setting type "icon" makes renderTicketField show this text through "zpinfoIcon" rather than
     * as a placeholder tooltip.
     */
    fun updateTooltipForCC(field: TicketField){
        field.toolTip = deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toast_cc_tooltip)
        field.toolTipType = "icon"
    }

}
