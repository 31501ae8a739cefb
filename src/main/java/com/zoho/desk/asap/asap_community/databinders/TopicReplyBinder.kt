/*
 * Runs the screen for writing a community topic comment, replying to one, or editing either.
 * initialize reads the ids from the launch bundle and, when an existing entry is passed in, fills
 * the form from it. It also renders the screen segments. sendAction checks the form and starts the
 * loading state. triggerSendAPI builds the form data and picks one of four community API calls
 * from the id fields that initialize set. Both result callbacks show a toast, then either finish
 * the form with the result or undo the loading state so the user can retry.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import callbacks.EditTopicCommentCallback
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityAddCommentCallback
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalReplyBaseBinder
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File

class TopicReplyBinder(var c: Context) : ZDPortalReplyBaseBinder(c) {

    /**
     * Holds the parent comment id when replying or editing a reply, or the comment's own id when
     * editing a comment. When it is null, a new top-level comment is posted.
     */
    private var mCommentId: String? = null
    private var mTopicId: String? = null
    /**
     * Set only when an existing reply is being edited. It takes precedence over every other route
     * in triggerSendAPI.
     */
    private var mReplyId: String? = null
    private var mCategId: String? = null

    private var commentData : CommunityTopicCommentEntity? = null

    private val apiRepository: CommunityRepository
    /**
     * Rendered in the list header. It is cleared when an existing entry is edited, so the header
     * shows only for new posts.
     */
    private var inReplyToName : String? = null

    /**
     * Reuses the shared repository instance. If none exists yet, it creates one with this context
     * and stores it for later binders.
     */
    init {
        apiRepository = CommunityRepository.instance
            ?: CommunityRepository(c).also { CommunityRepository.instance = it }
    }

    override fun initialize(
        initData: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(initData, onSuccess, onFail, editListUIHandler, navigationHandler)

        mCategId = initData?.getString("categoryId")
        mTopicId = initData?.getString("communityTopicId")
        mCommentId = initData?.getString("commentId")
        initData?.getString("replyToName")?.let {
            inReplyToName = it
        }

        // A serialized entity in the bundle puts the screen in edit mode. The entity's content is
        // prefilled as typed text.
        initData?.getString("conversation")?.let { conversation ->
            inReplyToName = null
            commentData = getGson().fromJson(
                conversation,
                object : TypeToken<CommunityTopicCommentEntity?>() {}.type
            )
            setTypedContent(commentData?.content)
            // An entity that has a commentId is a reply. For example, {id:"r1", commentId:"c1"}
            // gives mReplyId="r1" and mCommentId="c1". An entity without one is a comment, so
            // {id:"c1"} gives mCommentId="c1" and mReplyId stays null.
            if (commentData != null && commentData?.commentId != null) {
                mReplyId = commentData?.id
                mCommentId = commentData?.commentId!!
            }else{
                mCommentId = commentData?.id
            }
        }

        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)

        // Existing attachments are tied to the reply id when a reply is edited, otherwise to the
        // comment id. mTopicId!! throws if the bundle had no communityTopicId.
        if(commentData != null && commentData!!.attachments != null){
            // 3 is the attachment component type used for topic comments and replies
            setAttachments(
                commentData!!.attachments!!,
                mTopicId!!,
                if(mReplyId != null) mReplyId!! else mCommentId,
                3
            )
        }

        // Rendered only after the ids are known, because the header label in bindItems depends on
        // mCommentId.
        if(inReplyToName != null) {
            getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listHeader)
        }
    }

    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // The edit list always has exactly one item, which holds the current typed content under
        // the descriptionHolder pattern.
        val customData = arrayListOf<ZPlatformContentPatternData>(
            ZPlatformContentPatternData(
                getDescId(), getTypedContent(), "descriptionHolder"
            )
        )
        onSuccess.invoke(customData)
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Chooses the reply string when mCommentId is null and the commentOn string otherwise.
        // Either string is formatted with inReplyToName, which may be null.
        items.find { it.key == "zpListHeaderLabel" }?.setData(getDeskCommonUtil().getString(
            getContext(),
            if (mCommentId == null) R.string.DeskPortal_Community_comments_reply else R.string.DeskPortal_Community_comments_commentOn,
            inReplyToName
        ))
        return items
    }

    override fun needToShowAlert(): Boolean {
        // Leaving counts as losing input if any text is typed or at least one attachment has been
        // uploaded.
        return (!TextUtils.isEmpty(getTypedContent()) || getUploadedAttachment().size != 0)
    }

    /**
     * The base check runs first. Loading state, the top bar refresh and the loader are applied
     * only when it leaves no error.
     */
    override fun sendAction() {
        super.sendAction()
        if (!isErrorEnabled()) {
            setIsdataloading(true)
            getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            showLoader()
            checkForContentTagRemoval()
        }
    }

    /**
     * The cancel event is logged only when there was unsaved input. The base back handling then
     * runs in every case.
     */
    override fun onBackKeyPressed() {
        if (needToShowAlert()) {
            triggerAnEvent(
                ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY,
                ZDeskEvents.Event.CLICK,
                null,
                ZDeskEvents.ActionName.COMMUNITY_REPLY_CANCEL,
                null, null
            )
        }
        super.onBackKeyPressed()
    }

    override fun triggerSendAPI() {

        val formData = getDeskCommonUtil().formDataObjectForTopic(
            getTypedContent(),
            getAttachmentResponse(),
            getConversationType()
        )

        // Attachments the user removed are deleted on the server before the request is sent. Their
        // results are not awaited.
        for (attachResponse in getToDelete()) {
            deleteAttachments(attachResponse)
        }

        // attachmentIds is overwritten with the response ids of the attachments still uploaded. An
        // empty list is sent when there are none.
        val attachArray = arrayListOf<String?>()
        for (attachIdMap in getUploadedAttachment().values) {
            attachArray.add(attachIdMap.getResponseId())
        }
        formData["attachmentIds"] = attachArray

        // Used for new comments and new replies. On failure it shows the network error message if
        // one can be derived, otherwise the generic failed message. It then clears the loading
        // state and re-renders the top bar so the user can send again.
        val checkAddRep = CommunityAddCommentCallback(
            apiRepository, mCategId, mCommentId,
            { comment ->
                if (mReplyId != null) {
                    comment.commentId = mCommentId
                }
                getUiHandler()?.showToast(getSuccessToastMsg())
                setResultAndFinishForm(getResultBundle(comment))
                triggerAnEvent(
                    ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.COMMUNITY_REPLY_SUBMIT,
                    null, null
                )
            },
            { exception ->
                getUiHandler()?.showToast(
                    ZDPCommonUtil.getInstance(getContext()).checkForNetworkErrorMessage(exception)
                        ?: getFailedToastMsg()
                )
                setIsdataloading(false)
                getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                hideLoader()
            }
        )


        // Used for editing a comment or a reply. Its success and failure paths mirror checkAddRep.
        val checkEditRep =
            EditTopicCommentCallback(apiRepository,
                { comment ->
                    if (mReplyId != null) {
                        // The API's returned reply is given the parent comment id here, so the
                        // result bundle carries both ids.
                        comment.commentId = mCommentId
                    }
                    getUiHandler()?.showToast(getSuccessToastMsg())
                    setResultAndFinishForm(getResultBundle(comment))
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY,
                        ZDeskEvents.Event.CLICK,
                        null,
                        ZDeskEvents.ActionName.COMMUNITY_REPLY_SUBMIT,
                        null, null
                    )
                },
                { exception ->
                    getUiHandler()?.showToast(
                        ZDPCommonUtil.getInstance(getContext())
                            .checkForNetworkErrorMessage(exception)
                            ?: getFailedToastMsg()
                    )
                    setIsdataloading(false)
                    getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    hideLoader()
                })


        // Routes to the API call. With mReplyId set, the reply is edited. With only mCommentId
        // set, event type 1 edits the comment and any other type adds a reply to it. With neither
        // set, a new comment is added to the topic. Example: mReplyId=null, mCommentId="c1", event
        // type 0 calls addTopicCommentReply.
        var isDone = false

        if (mReplyId != null) {
            editTopicCommentReply(formData, checkEditRep)
            isDone = true
        }

        if (!isDone) {
            if (mCommentId != null) {
                // event type 1 edits the existing comment instead of replying to it
                if (getEventType() == 1) {
                    editTopicComment(formData, checkEditRep)
                } else {
                    addTopicCommentReply(formData, checkAddRep)
                }
                isDone = true
            }
        }

        if (!isDone) {
            addTopicComment(formData, checkAddRep)
        }

    }

    private fun addTopicCommentReply(
        formData: HashMap<String, Any>,
        checkAddRep: CommunityAddCommentCallback?
    ) {
        // Posts a new reply under mCommentId within mTopicId.
        ZDPortalCommunityAPI.addTopicCommentReply(
            checkAddRep,
            formData,
            mTopicId,
            mCommentId,
            null
        )
    }

    private fun editTopicCommentReply(
        formData: HashMap<String, Any>,
        callBackGet: EditTopicCommentCallback
    ) {
        // Needs all three ids: the topic, the parent comment and the reply being changed.
        ZDPortalCommunityAPI.editTopicCommentReply(
            callBackGet,
            formData,
            mTopicId,
            mCommentId,
            mReplyId,
            null
        )
    }

    private fun editTopicComment(
        formData: HashMap<String, Any>,
        callBackGet: EditTopicCommentCallback
    ) {
        // Here mCommentId is the comment's own id, which initialize set from the entity's id.
        ZDPortalCommunityAPI.editTopicComment(
            callBackGet,
            formData,
            mTopicId,
            mCommentId,
            null
        )
    }

    private fun addTopicComment(
        formData: HashMap<String, Any>,
        checkAddRep: CommunityAddCommentCallback?
    ) {
        // A new top-level comment needs only the topic id.
        ZDPortalCommunityAPI.addTopicComment(checkAddRep, formData, mTopicId, null)
    }

    override fun uploadToServer(
        callback: ZDPortalCallback.UploadAttachmentCallback,
        file: File?,
        fileSubMap: HashMap<String, String?>?
    ) {
        // Attachments for this screen are uploaded through the community API with the given
        // sub-map.
        ZDPortalCommunityAPI.uploadAttachment(callback, file, fileSubMap)
    }

    override fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        deleteId: String?,
        fileSubMap: HashMap<String, String>?
    ) {
        // The base delete logic runs before the community API delete request is issued.
        super.deleteFromServer(callback, deleteId, fileSubMap)
        ZDPortalCommunityAPI.deleteAttachment(callback, deleteId, fileSubMap)
    }

}
