package com.zoho.desk.asap.common.databinders

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.ZPlatformDetailDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Base of the portal's detail binders: the record shown, its attachments, and the "submit a ticket"
 * and "chat" offers under an article or topic.
 */
abstract class ZDPortalDetailsBinder(context: Context, currentModuleId: String? = null) :
    ZDPortalBaseBinder<ZPlatformOnDetailUIHandler>(context, currentModuleId), ZPlatformDetailDataBridge {

    var currentContentData: ZPlatformContentPatternData? = null
    var attachmentsBridge: ZDPortalAttachmentsBridge? = null
    /** The attachments of the record shown, for a download of all of them. */
    var attachmentDataList: ArrayList<ZDPortalAttachmentData> = arrayListOf()
    var isHideBottomActions: Boolean = true
    var submitTicketHolder: ZPlatformViewData? = null
    var liveChatHolder: ZPlatformViewData? = null
    var shareViewHolder: ZPlatformViewData? = null
    private var otherItemsHolder: ZPlatformViewData? = null

    /** Handed to the web view of the record's content; runs [onWebContentLoaded]. */
    val onContentLoaded: () -> Unit = { onWebContentLoaded() }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        initBase(bundle, detailUIHandler, navigationHandler)
    }

    fun setAttachmentData(list: ArrayList<ZDPortalAttachmentData>) {
        attachmentDataList = list
    }

    /** The record's web content has loaded. */
    open fun onWebContentLoaded() {}

    /** Binds the offers to submit a ticket and to chat, each shown only where the portal has it. */
    fun bindSubmitTicketLiveChatHolder(items: ArrayList<ZPlatformViewData>) {
        items.forEach {
            when (it.key) {
                "zpSubmitRequestHolder" -> {
                    it.isHide = !zdpCommonUtil.isAddTicketAvailable()
                    submitTicketHolder = it
                }
                "zpSubmitRequestButton" ->
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_addticket_title))
                "zpChatWithAIBotHolder" -> {
                    it.isHide = !(zdpCommonUtil.isChatAvailable() || deskCommonUtil.gcInterface != null)
                    liveChatHolder = it
                }
                "zpChatWithAIBotButton" ->
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_livechat_homeTitle))
                "zpShareViewHolder" -> {
                    it.isHide = !deskCommonUtil.isShareEnabled
                    shareViewHolder = it
                }
            }
        }
    }

    /** The holder of the offers; hidden when neither offer is shown. */
    fun setOtherItemsHolder(item: ZPlatformViewData) {
        otherItemsHolder = item
        item.isHide = submitTicketHolder?.isHide != false && liveChatHolder?.isHide != false
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpSubmitRequestButtonClicked" -> navHandler?.startNavigation(
                ZPlatformNavigationData().add().passData(getBundle(actionKey))
                    .setNavigationKey(if (deskCommonUtil.getFormToLoad() != null) "ticketPropertyEditorScreen" else "ticketDepartmentScreen")
                    .build()
            )
            "zpChatWithAIBotButtonClicked" -> (context as? Activity)?.let { activity ->
                deskCommonUtil.gcInterface?.startChat(activity) ?: zdpCommonUtil.checkAndStartChat(activity)
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle = super.getBundle(actionKey).apply {
        if (actionKey == "zpSubmitRequestButtonClicked") {
            deskCommonUtil.getFormToLoad()?.let {
                putString("departmentId", it.first)
                putString("layoutId", it.second)
            }
        }
    }

    override fun retryAction() {
        isErrorShowing = false
    }
}
