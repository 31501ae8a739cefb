/*
 * Base logic for a reply or comment editor screen built on the edit-list binder. bindListItem
 * attaches a ZDPortalWebViewBinder to the content field and registers warning views by item
 * uniqueId. Each edit flows through onWebComContentChanged into typedContent and the inline
 * errors. The convType and eventType read in initialize pick the title, error strings and toast
 * messages. sendAction validates typedContent into isErrorEnabled, checkForContentTagRemoval hands
 * the cleaned text to the subclass's triggerSendAPI, and getResultBundle packages the saved
 * conversation for the caller.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

abstract class ZDPortalReplyBaseBinder(c: Context) :
    ZDPortalEditListBinder(c) {

    /**
     * Replaced each time a content field is bound; while null, checkForContentTagRemoval does
     * nothing and triggerSendAPI is not reached.
     */
    var webViewBinder: ZDPortalWebViewBinder? = null
    @get:JvmName("descIdValue")
    var descId = "msgContent"
    /**
     * A list item whose uniqueId equals this has its mandatory label hidden in bindListItem.
     */
    val ccId = "ccView"
    @get:JvmName("conversationTypeValue")
    var conversationType = 0
    @get:JvmName("eventTypeValue")
    var eventType = 0
    @set:JvmName("maxLengthValue")
    var maxLength: Int = 50000
    @get:JvmName("typedContentValue")
    @set:JvmName("typedContentValue")
    var typedContent: String? = null
    /**
     * Reruns the content checks on every edit. The last argument is the passing condition:
     * non-empty text, then at most maxLength characters after trimming (checked only for non-empty text, so
     * it does not clear the empty-text warning).
     */
    var onWebComContentChanged: (String) -> Unit = { changedContent: String ->
        typedContent =  changedContent
        enableDisableError(
            descId,
            deskCommonUtil.getString(
                context,
                if (conversationType == 1) R.string.DeskPortal_Errormsg_comment_empty
                else R.string.DeskPortal_Errormsg_reply_content_empty
            ),
            changedContent.isNotEmpty()
        )
        if (changedContent.isNotEmpty()) enableDisableError(
            descId,
            deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_content_length_exceeds),
            changedContent.trim().length <= maxLength
        )

    }
    var typedPlainContent: String? = null

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (reason: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, editListUIHandler, navigationHandler)
        bundle?.let {
            // Bundle.getInt returns 0 for a missing key, so a bundle without convType is treated
            // as a reply.
            conversationType =
                it.getInt("convType")
        }
        bundle?.let {
            eventType = it.getInt("eventType")

        }
        // 0 gives the reply title; any other value, such as 1 or 2, gives the comment title.
        setScreenTitle(
            if (conversationType == 0) deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Options_reply
            )
            else deskCommonUtil.getString(context, R.string.DeskPortal_Options_comment)
        )

    }

    // True when the last validation in sendAction found an error in the typed content.
    @get:JvmName("errorEnabled")
    var isErrorEnabled: Boolean = false

    override fun sendAction() {
        super.sendAction()
        // Cleared first so an error from an earlier send does not survive a now valid text.
        isErrorEnabled = false
        // TextUtils.isEmpty is true for null as well as "", so content never typed counts as
        // empty.
        if (TextUtils.isEmpty(typedContent)) {
            enableDisableError(
                descId,
                deskCommonUtil.getString(context, if (conversationType == 1) R.string.DeskPortal_Errormsg_comment_empty
                else R.string.DeskPortal_Errormsg_reply_content_empty),
                false
            )
            isErrorEnabled = true
        } else if (typedContent?.trim().toString().length > maxLength) {
            enableDisableError(
                descId,
                deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_content_length_exceeds),
                false
            )
            isErrorEnabled = true
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Null when the item data is not a String; it then goes to the web binder as its initial
        // content.
        val content = data.data as? String
        list.forEach {
            when (it.key) {
                "zpmandatorylabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory))
                        .setHide(data.uniqueId == ccId)
                }
                "descriptionLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_Description))
                }
                "zpwebcontentview", "zpeditfield" -> {
                    // Each edit in this view runs onWebComContentChanged, which keeps typedContent
                    // current.
                    webViewBinder = ZDPortalWebViewBinder(
                        context,
                        content,
                        isEditable = true,
                        hint = R.string.DeskPortal_Label_content_hint,
                        onContentChange = onWebComContentChanged,
                    )
                    it.setWebViewDataBridge(webViewBinder)
                }
                "warningHolder" -> {
                    // Registered under the item's uniqueId so errors raised under that id can
                    // reach the holder and the warning text.
                    errorViewHolderMap.put(data.uniqueId, it)
                }
                "zpwarning" -> {
                    errorViewMap.put(data.uniqueId, it)
                }
            }
        }
        return list
    }

    /**
     * Keyed by Int; nothing in this class fills it.
     */
    @get:JvmName("attachmentResponseValue")
    var attachmentResponse = hashMapOf<Int, ASAPAttachmentUploadResponse>()

    // The same members as Java-style calls, which the reply editors of the feature parts use.
    fun getDescId() = descId
    fun getConversationType() = conversationType
    fun getEventType() = eventType
    fun setMaxLength(length: Int) {
        maxLength = length
    }
    fun getTypedContent() = typedContent
    fun setTypedContent(content: String?) {
        typedContent = content
    }
    fun isErrorEnabled() = isErrorEnabled
    fun getAttachmentResponse() = attachmentResponse

    /**
     * Example: conversationType 1 with eventType 1 gives the comment-updated text, while
     * conversationType 0 with eventType 0 gives the reply-added text.
     */
    fun getSuccessToastMsg(): String {
        return if (conversationType == 1) {
            deskCommonUtil.getString(context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_comment_update_success
                else R.string.DeskPortal_Toastmsg_comment_added_success
            )
        } else {
            deskCommonUtil.getString(context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_reply_updated_success
                else R.string.DeskPortal_Toastmsg_reply_added_success
            )
        }
    }

    /**
     * The same two-way choice as getSuccessToastMsg, using the failure strings.
     */
    fun getFailedToastMsg(): String {
        return if (conversationType == 1) {
            deskCommonUtil.getString(context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_comment_update_failed
                else R.string.DeskPortal_Errormsg_add_comment_failed
            )
        } else {
            deskCommonUtil.getString(context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_reply_updated_failed
                else R.string.DeskPortal_Toastmsg_reply_added_failure
            )
        }
    }
    /**
     * On success, typedContent is first replaced by the tag-stripped text. On failure, the send
     * goes ahead with the current typedContent.
     */
    fun checkForContentTagRemoval() {
        webViewBinder?.getContentAfterTagRemoval({ text: String ->
            typedContent = text
            triggerSendAPI()
        }, {
            triggerSendAPI()
        })
    }
     abstract fun triggerSendAPI()

    /**
     * convType and eventType are echoed back so the receiver knows which kind of save finished;
     * the conversation is sent as Gson JSON.
     */
    open fun getResultBundle(convData: Any): Bundle {
        val resultBundle = Bundle()
        resultBundle.putString("addEditRes", "addEditResSucc")
        val convDatStr = getGson().toJson(convData)
        resultBundle.putString("conversation", convDatStr)
        resultBundle.putInt("convType", conversationType)
        resultBundle.putInt("eventType", eventType)
        return resultBundle
    }
}
