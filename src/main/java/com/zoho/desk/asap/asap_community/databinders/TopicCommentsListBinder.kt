/*
 * Drives a screen that lists the replies on one community topic: it loads top-level comments a
 * page at a time and flattens each comment's replies beneath it. It builds each row's views,
 * offers add, reply, edit and delete actions, and updates its own lists in place when an editor or
 * alert screen returns a result. initialize must run first, because it reads the topic id, lock
 * state, permission and topic JSON that every later call uses. totalCommentsList and
 * currentListData hold the same rows in the same order, and fromIdx counts only top-level
 * comments. doPerform records the tapped comment so that getBundle and deleteComment can read it
 * when a later result arrives.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.CommentDeleteHandler
import com.zoho.desk.asap.asap_community.repositorys.CommunityAPIRepoGetTopicCommentsCallback
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.asap_community.utils.ZDPCommunityConfiguration
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Topic comment list binder. Nested replies appear as child rows directly after their parent
 * comment.
 */
class TopicCommentsListBinder(context: Context) :
    ZDPortalListBinder(context, ZDPCommonConstants.COMMUNITY_ID) {

    /**
     * Set by doPerform whenever an action carries content pattern data. It stays set, so results
     * from follow-up screens still refer to the comment that was tapped.
     */
    private var selectedComment: CommunityTopicCommentEntity? = null
    /**
     * Stays "-1" unless the incoming bundle carries communityTopicIdFrmDetails. It is sent with
     * every fetch, delete and attachment request.
     */
    private var topicId: String = "-1"
    /**
     * Computed once in initialize and reused for the header add button, the row more-icon and
     * navigation.
     */
    private var isAddReplyAllowed: Boolean = true

    /**
     * Reuses the shared repository instance if one exists; otherwise it creates one from this
     * context and stores it as the shared instance.
     */
    private val communityRepository = CommunityRepository.instance ?: CommunityRepository(context).apply { CommunityRepository.instance = this }

    /**
     * Flat list of comments and replies in display order. Insert and remove logic computes
     * positions on this list and applies them to currentListData.
     */
    private val totalCommentsList: ArrayList<CommunityTopicCommentEntity> = arrayListOf()
    /**
     * Comment id to the pattern data last bound for it. Only rows that bindListItem has bound
     * appear here, and deletion looks rows up in this map.
     */
    private val patternDataMap: HashMap<String, ZPlatformContentPatternData> = hashMapOf()
    /**
     * Top-level comments from fetched pages, keyed by id. Replies are not added.
     */
    private val commentsMap: HashMap<String, CommunityTopicCommentEntity> = hashMapOf()
    /**
     * Taken from the topic JSON in initialize. The count returned on back press is read from
     * topicData instead.
     */
    private var commentCount: String = "0"

    /**
     * Reflects the hasMore flag of the last fetched page. It gates load-more requests.
     */
    private var isLoadMoreAvailable = false

    /**
     * Set to the action key when the delete confirmation bundle is built, and cleared once the
     * user confirms.
     */
    private var actionType = ""

    private var isLocked: Boolean = false
    /**
     * Passed as replyToName when replying to the topic itself.
     */
    private var topicCreatorName: String? = null
    private var selectedCommentData: ZPlatformContentPatternData? = null
    /**
     * Missing key in a non-null bundle yields false, because Bundle.getBoolean defaults to false.
     */
    private var hasPermToRespond: Boolean = true
    private var topicData: TopicEntity? = null
    /**
     * A null configuration counts as allowing every reply action in the checks below.
     */
    private val communityConfiguration: ZDPCommunityConfiguration? = CommunityConfigHolder.getInstance().config

    /**
     * Reads the screen arguments, derives the reply permission, sets the title and asks the UI
     * handler to render each segment.
     */
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)

        // Bundle.getBoolean returns false when the key is absent, so a topic is treated as
        // unlocked unless the flag is sent.
        bundle?.apply {
            isLocked = getBoolean("isLocked")
        }
        bundle?.apply {
            getString("communityTopicIdFrmDetails", "-1")?.let { topicId = it }
        }
        // Kept as a field so that best-comment checks and category and subject values are
        // available later.
        bundle?.apply {
            getString("topicData")?.let {
                topicData = gson.fromJson(it, TopicEntity::class.java)
            }
        }
        bundle?.apply {
            hasPermToRespond = getBoolean("communityPermission")
        }
        // Parses the same topic JSON again into a local value, only to read the comment count
        // (defaulting to "0") and the creator name.
        bundle?.apply {
            getString("topicData")?.let {
                val topicData = gson.fromJson(it, TopicEntity::class.java)
                commentCount = topicData.commentCount ?: "0"
                topicCreatorName = topicData.creator?.name
            }
        }
        setNeedToPassDataOnBackPress(true)
        val title = (deskCommonUtil.getString(context, R.string.DeskPortal_Title_replies))
        setScreenTitle(title)
        // Replies are allowed only when all four conditions hold: the user is signed in, the topic
        // is not locked, the configuration does not explicitly forbid replies, and the respond
        // permission is set. For example, a signed-in user on a locked topic gets false.
        isAddReplyAllowed = prefUtil.isUserSignedIn && !isLocked && communityConfiguration?.isReplyAllowed != false && hasPermToRespond

        // Requesting UI rendering of the segments of the screen
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
    }

    /**
     * Serves list data. It returns the cached rows on a plain reload, and otherwise requests the
     * next page of 25 comments, newest first, starting at fromIdx.
     */
    override fun getZPlatformListData(
        onListSuccess: (data: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (viewStateType: ZPUIStateType) -> Unit,
        forKey: String?,
        onLoadMore: Boolean
    ) {
        // A fetch happens for load-more, or when nothing is cached yet. A plain reload with cached
        // rows goes to the else branch.
        if (onLoadMore || currentListData.isEmpty()) {
            // On a load-more with no further pages, nothing is requested and neither callback
            // runs.
            if (!onLoadMore || isLoadMoreAvailable) {
                val params = hashMapOf<String, String>()
                params["from"] = fromIdx.toString()
                // Page size, matching getLoadMoreOffset.
                params["limit"] = "25"
                params["isDescending"] = "true"
                ZDPortalCommunityAPI.getTopicComments(
                    CommunityAPIRepoGetTopicCommentsCallback(
                        communityRepository,
                        {
                            checkDataAndInvokeOnFail(onFail, it)
                        },
                        { commentsList, hasMore ->
                            isLoadMoreAvailable = hasMore
                            val listData = ArrayList<ZPlatformContentPatternData>()
                            // The offset advances by top-level comments only; replies do not
                            // count. A page of 25 comments carrying 10 replies moves fromIdx by 25
                            // but adds 35 rows.
                            fromIdx += commentsList.size
                            commentsList.forEach {
                                totalCommentsList.add(it)
                                listData.add(
                                    ZPlatformContentPatternData(
                                        it.id!!,
                                        it,
                                        "zpCommentPattern"
                                    )
                                )

                                commentsMap[it.id!!] = it

                                // Each reply becomes a child row directly after its parent.
                                // commentId is set to the parent id here, and later code uses it
                                // to group, insert and delete replies.
                                it.replies?.forEach { reply ->
                                    totalCommentsList.add(reply)
                                    reply.commentId = it.id
                                    listData.add(
                                        ZPlatformContentPatternData(
                                            reply.id!!,
                                            reply,
                                            "zpChildCommentPattern"
                                        )
                                    )
                                }
                            }
                            // When the offset ends at 1 after this page, the cached rows are
                            // dropped, so only this page's rows remain.
                            if (fromIdx == 1) {
                                currentListData.clear()
                            }
                            currentListData.addAll(listData)
                            // onListSuccess receives only this page's rows, while currentListData
                            // keeps everything fetched so far.
                            if (listData.isNotEmpty()) {
                                onListSuccess(listData)
                                uiHandler?.enableLoadMore(isLoadMoreAvailable)
                            } else {
                                // An empty page switches the screen's empty state to the
                                // no-comments texts and images, then reports error code 104
                                // through onFail.
                                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_comments_header
                                noDataErrorDescRes =
                                    (deskCommonUtil.getString(
                                        context,
                                        R.string.DeskPortal_errormsg_no_comments_desc
                                    ))
                                noDataErrorImg = R.drawable.zdp_ic_no_comments
                                noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                                checkDataAndInvokeOnFail(
                                    onFail, ZDPortalException(104, "No data")
                                )
                            }
                        }),
                    topicId, params
                )
            }
        } else {
            // Returns the whole cached list, including rows inserted after edits or replies.
            onListSuccess(currentListData)
        }
    }

    /**
     * Fills each view of a comment row from its entity by view key, and records the row in
     * patternDataMap for later removal.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val comment = data.data as? CommunityTopicCommentEntity

        // The attachment holder and attachment items are bound before the null check, so they run
        // even for rows whose data is not a comment.
        ZDPAttachmentUtil.getInstance(context).bindAttachmentHolder(items, comment?.attachments?.size)
        bindAttachmentItems(data, items)

        if (comment != null) {
            // Keyed by comment id, so a rebind replaces the earlier entry for the same comment.
            patternDataMap[comment.id!!] = data
            items.forEach {
                when (it.key) {
                    "zpUserImage" -> {
                        val placeholder =
                            deskCommonUtil.getPlaceHolderText(comment.creator?.name)
                        val imgUrl = comment.creator?.photoURL
                        it.setImageData(placeholder, null, imgUrl)
                    }

                    "zpCommenterName" -> {
                        it.setData(comment.creator?.name)
                    }

                    "zpUserLabel" -> {
                        // The label is shown only when the creator has one. Its text colour is
                        // parsed from the label's colour string.
                        if (comment.creator?.label != null) {
                            it.setData(comment.creator?.label?.name)
                                .setDataColor(Color.parseColor(comment.creator?.label?.preferences?.textColor))
                        } else {
                            it.isHide = true
                        }
                    }

                    "zpUserLabelHolder" -> {
                        if (comment.creator?.label != null) {
                            // The background colour comes from the label preferences. Only the
                            // shape value "rectangle", in any case, gives the Rectangle variant;
                            // any other value gives Rounded.
                            it.setDataColor(Color.parseColor(comment.creator?.label?.preferences?.bgColor))
                            it.setConditionalValue(if (comment.creator?.label?.preferences?.shape?.lowercase() == "rectangle") "Rectangle" else "Rounded")
                        } else {
                            it.isHide = true
                        }
                    }

                    "zpCommentContent" -> {
                        // The content row is unhidden and redrawn only when the web view binder
                        // invokes this callback.
                        it.webViewDataBridge = ZDPortalWebViewBinder(context, comment.content) {
                            it.isHide = false
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem, it)
                        }
                    }

                    "zpCommentCreatedTime" -> {
                        // Shows the modified time when present, otherwise the created time.
                        it.setData(
                            deskCommonUtil.getFullDisplayDate(
                                context, deskCommonUtil.getDisplayTime(
                                    context, comment.modifiedTime ?: comment.createdTime
                                )
                            )
                        )
                    }

                    "zpStatusLabel" -> {
                        // Visible only for comments whose status is AWAITINGAPPROVAL. The text is
                        // set in every case.
                        it.isHide = comment.status != "AWAITINGAPPROVAL"
                        it.setData(
                            (deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_Label_awaiting_moderation
                            ))
                        )
                    }

                    "zpCommentLabelsHolder" -> {
                        // The holder stays visible if either inner label applies: the comment
                        // awaits moderation, or it is the topic's best comment.
                        it.isHide = !(comment.status == "AWAITINGAPPROVAL" || topicData?.bestCommentId == comment.id)
                    }

                    "zpBestSolutionLabel" -> {
                        it.isHide = topicData?.bestCommentId != comment.id
                        it.setData(
                            (deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_Label_best_solution
                            ))
                        )
                    }

                    "moreIconHolder" -> {
                        // Shows the more menu only for a signed-in user on an unlocked topic, and
                        // only for comments not awaiting approval. Beyond that, the comment must
                        // be either a top-level comment that can take replies, or the user's own
                        // comment where edit or delete is allowed. A null configuration counts as
                        // allowed. For example, another user's reply is hidden.
                        it.isHide = !(prefUtil.isUserSignedIn &&
                                !isLocked &&
                                comment.status != "AWAITINGAPPROVAL" &&
                                ((comment.commentId == null && isAddReplyAllowed) || (comment.creator.id == prefUtil.currentUserID && (communityConfiguration?.let {
                                    it.isReplyEditAllowed || it.isReplyDeleteAllowed
                                } ?: true))))
                    }

                    "zpMoreIcon" -> {
                        val icon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_action_more_hori
                        )
                        it.setImageData(null, icon)
                    }

                    "zpAttachmentCollectionView" -> {
                        // One attachment bridge is created per row id and reused on later binds.
                        // The commentEdit result removes it so that edited attachments are picked
                        // up.
                        if (attachmentsBridge[data.uniqueId] == null) {
                            attachmentsBridge[data.uniqueId] =
                                ZDPortalAttachmentsBridge(
                                    context,
                                    comment.attachments,
                                    topicId,
                                    comment.id!!,
                                    3
                                ) {

                                }
                        }
                        items.find { it.key == "zpAttachmentView" }?.apply {
                            // Hidden only for an empty attachment list; a null list leaves the
                            // view shown.
                            isHide = comment.attachments?.isEmpty() ?: false
                        }
                        it.setListDataBridge(attachmentsBridge[data.uniqueId])
                    }
                }
            }
        }
        return items
    }


    /**
     * Lets the base class bind the header first, then shows the add-reply button only when replies
     * are allowed.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        val addTopicItem = items.find { it.key == "zpaddtopic" }
        addTopicItem?.apply {
            isHide = !isAddReplyAllowed
            addTopicItem.setImageData(
                null,
                deskCommonUtil.getDrawable(
                    context,
                    R.drawable.zdp_ic_action_topic_reply
                )
            )
        }
        return items
    }

    /**
     * Handles row and header actions. Selection is stored before dispatching, because getBundle
     * reads selectedComment to build the next screen's arguments.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        (data as? ZPlatformContentPatternData)?.apply {
            selectedCommentData = this
            selectedComment = this.data as? CommunityTopicCommentEntity
        }
        // Only the add and more-menu taps navigate from here. Edit, reply and delete start from
        // onResultData once the menu screen returns a choice.
        when (actionKey) {
            "onAddCommentClick" -> {
                triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY_LIST, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.COMMUNITY_REPLY_CLICK, topicId, topicData?.subject)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                ) ?: return
            }

            "onCommentMoreClick" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                ) ?: return
            }
        }
    }

    /**
     * Builds the arguments for each follow-up screen from the current topic and the selected
     * comment.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            "onAddCommentClick" -> {
                bundle.apply {
                    putString("reqKey", actionKey)
                    // In these bundles, convType 0 marks a top-level comment and 1 a reply;
                    // eventType 0 marks a new post and 1 an edit.
                    putInt("convType", 0)
                    putInt("eventType", 0)
                    putString("communityTopicId", topicId)
                    putString("replyToName", topicCreatorName)
                    putString("categoryId", topicData?.categoryId)
                }
            }

            "topicReplyComment" -> {
                bundle.apply {
                    putString("reqKey", actionKey)
                    selectedComment?.let {
                        putString("commentId", it.id)
                        putString("replyToName", it.creator?.name)
                    }
                    putInt("convType", 1)
                    putInt("eventType", 0)
                    putString("communityTopicId", topicId)
                    putString("categoryId", topicData?.categoryId)
                }
            }

            "commentEdit" -> {
                bundle.apply {
                    putString("reqKey", actionKey)
                    // The whole selected comment is sent as JSON, and a comment with a parent id
                    // is edited as a reply.
                    selectedComment?.let { putString("conversation", gson.toJson(it)) }
                    putInt(
                        "convType",
                        if (selectedComment?.commentId.isNullOrBlank()) 0 else 1
                    )
                    putInt("eventType", 1)
                    putString("communityTopicId", topicId)
                    putString("categoryId", topicData?.categoryId)
                }
            }

            "commentDelete" -> {
                bundle.apply {
                    // Only an alert message is passed. The comment to delete stays in
                    // selectedComment until the alert result arrives.
                    actionType = actionKey
                    putString(
                        "alertMsg",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Tickets_Label_delete_ticket_hint
                        )
                    )
                }
            }

            "onCommentMoreClick" -> {
                // Builds the more-menu entries for the selected comment and sends them as JSON
                // under menuData.
                val actionFieldList = arrayListOf<ZDPActionField>()
                selectedComment?.apply {
                    // Edit is offered only on the user's own comment, unless the configuration
                    // explicitly disables editing.
                    if (creator.id == prefUtil.currentUserID &&
                        communityConfiguration?.let {
                            it.isReplyEditAllowed
                        } != false
                    ) {
                        actionFieldList.add(
                            ZDPActionField(
                                "commentEdit",
                                R.drawable.zdp_ic_action_edit,
                                (deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_edit
                                ))
                            )
                        )
                    }
                    // Delete has the same ownership and configuration rule as edit, and is also
                    // withheld from the topic's best comment.
                    if (creator.id == prefUtil.currentUserID &&
                        communityConfiguration?.let {
                            it.isReplyDeleteAllowed
                        } != false &&
                        topicData?.bestCommentId != id
                    ) {
                        actionFieldList.add(
                            ZDPActionField(
                                "commentDelete",
                                R.drawable.zdp_ic_action_delete,
                                (deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_delete
                                ))
                            )
                        )
                    }
                    // Reply is offered only on top-level comments, meaning those with an empty
                    // parent id, and only when respond permission holds and the configuration does
                    // not forbid replies.
                    if (TextUtils.isEmpty(commentId) &&
                        hasPermToRespond &&
                        communityConfiguration?.let {
                            it.isReplyAllowed
                        } != false
                    ) {
                        actionFieldList.add(
                            ZDPActionField(
                                "topicReplyComment",
                                R.drawable.zdp_ic_action_comment,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_comment
                                )
                            )
                        )
                    }
                }
                bundle.putString("menuData", gson.toJson(actionFieldList))
            }
        }
        return bundle
    }

    /**
     * Returns an empty bundle unless a change was made. Otherwise it carries the updated comment
     * count and the created time of the first comment in the flat list, when that time is present.
     */
    override fun getBundleForBackPress(): Bundle {
        val b = Bundle()
        if (needRefresh) {
            b.apply {
                putString("commentCount", topicData?.commentCount)
                if (totalCommentsList.size > 0 && totalCommentsList[0].createdTime != null) {
                    putString("commentTime", totalCommentsList[0].createdTime!!)
                }
            }
        }
        return b
    }

    /**
     * Applies results from the editor, menu and alert screens. Changes are patched into the local
     * lists and the UI instead of reloading.
     */
    override fun onResultData(requestKey: String, resultBundle: Bundle?) {
        super.onResultData(requestKey, resultBundle)
        // A null result means the follow-up screen returned nothing, so no list change is made.
        if (resultBundle == null) return
        when (requestKey) {
            "onAddCommentClick" -> {
                needRefresh = true
                val comment = getCommentData(resultBundle) ?: return
                ZPlatformContentPatternData(
                    comment.id!!,
                    comment,
                    "zpCommentPattern"
                ).apply {
                    checkAndInsertNewComment(this, comment)
                }
            }

            "commentEdit" -> {
                needRefresh = true
                val comment = getCommentData(resultBundle) ?: return
                // Drops the cached attachment bridge for this comment so that the next bind
                // rebuilds it from the edited attachments.
                this.attachmentsBridge.remove(comment.id)
                uiHandler?.updateData(
                    ZPlatformContentPatternData(
                        comment.id!!,
                        comment,
                        if (comment.commentId.isNullOrEmpty()) "zpCommentPattern" else "zpChildCommentPattern"
                    )
                ) ?: return
            }

            "topicReplyComment" -> {
                needRefresh = true
                val reply = getCommentData(resultBundle) ?: return
                ZPlatformContentPatternData(
                    reply.id!!,
                    reply,
                    "zpChildCommentPattern"
                ).apply {
                    checkAndInsertNewComment(this, reply)
                }
            }

            "onCommentMoreClick" -> {
                // The menu screen returns the chosen action key, and each choice opens the
                // matching editor or alert screen with arguments from getBundle.
                when (resultBundle.getString("selectedMenu") ?: return) {
                    "commentEdit" ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("commentEdit")
                                .add()
                                .setNavigationKey("communityTopicCommentEditorScreen")
                                .passData(getBundle("commentEdit"))
                                .build()
                        ) ?: return
                    "commentDelete" ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("commentDelete")
                                .add()
                                .setNavigationKey("asapAlertDialogScreen")
                                .passData(getBundle("commentDelete"))
                                .build()
                        ) ?: return

                    "topicReplyComment" ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("topicReplyComment")
                                .add()
                                .setNavigationKey("communityTopicCommentEditorScreen")
                                .passData(getBundle("topicReplyComment"))
                                .build()
                        ) ?: return
                }
            }

            "commentDelete" -> {
                // Deletion proceeds only when the alert result is zdp_alert_ok; any other result
                // leaves the comment in place.
                if (resultBundle.getString("alertRes") != "zdp_alert_ok") return
                actionType = ""
                deleteComment()
            }
        }
    }

    /**
     * Adds a new comment or reply to the flat list, currentListData and the UI at the same
     * position, and increases the topic's comment count by one.
     */
    private fun checkAndInsertNewComment(
        patternData: ZPlatformContentPatternData,
        comment: CommunityTopicCommentEntity
    ) {
        val tempEntityList: ArrayList<CommunityTopicCommentEntity> = arrayListOf()
        // Increments the stored count string. For example, "4" becomes "5".
        topicData?.apply {
            commentCount = commentCount?.let { (it.toInt() + 1).toString() }
        }


        // A top-level comment goes first in the flat list and in currentListData, matching the
        // newest-first page order.
        if (comment.commentId.isNullOrEmpty()) {
            tempEntityList.add(comment)
            tempEntityList.addAll(totalCommentsList)
            totalCommentsList.clear()
            totalCommentsList.addAll(tempEntityList)
            currentListData.add(0, patternData)
            // If the screen is in its error or empty state, the offset is reset to 1 and the list
            // is redrawn instead of inserting a single row.
            if (isErrorShowing) {
                fromIdx = 1
                uiHandler?.refresh() ?: return
            } else {
                // The offset rises by one to account for the comment now at the top, just as a
                // fetched page advances it by its comment count.
                fromIdx += 1
                uiHandler?.insertData(patternData, 0) ?: return
            }
        } else {
            // Position of the parent comment or of its last consecutive reply
            var tempPositionIdx = 0
            // Finds the parent, then moves past the entries that follow it with the same parent
            // id. For example, with [A, a1, a2, B] and a reply to A, the scan stops at index 2
            // (a2). If the parent is never found, the position stays 0.
            totalCommentsList.forEachIndexed { idx, reply ->
                if (comment.commentId == reply.id) {
                    tempPositionIdx = idx
                    var nextIdx = idx + 1
                    while (nextIdx < totalCommentsList.size &&
                        comment.commentId == totalCommentsList[nextIdx].commentId
                    ) {
                        tempPositionIdx = nextIdx
                        nextIdx++
                    }
                    return@forEachIndexed
                }
            }
            // Rebuilds the flat list as the entries up to the position, the new reply, then the
            // rest. In the example above this gives [A, a1, a2, new, B].
            if (tempPositionIdx < totalCommentsList.size) {
                for (addCommentIdx in 0..tempPositionIdx) {
                    tempEntityList.add(totalCommentsList[addCommentIdx])
                }
            }
            tempEntityList.add(comment)
            val totalListSize = totalCommentsList.size
            if (tempPositionIdx < totalListSize) {
                for (idx in tempPositionIdx + 1 until totalListSize) {
                    tempEntityList.add(totalCommentsList[idx])
                }
            }
            totalCommentsList.clear()
            totalCommentsList.addAll(tempEntityList)
            // The reply goes in right after the found position. The index is computed on
            // totalCommentsList, so the UI and currentListData must hold the same rows in the same
            // order.
            uiHandler?.insertData(
                patternData,
                tempPositionIdx + 1
            )
            currentListData.add(tempPositionIdx + 1, patternData)
        }
    }


    /**
     * Removes the comment with the given id and every row whose parent id equals it, so deleting a
     * top-level comment also removes its bound replies. The offset and the count are adjusted to
     * match.
     */
    private fun checkAndRemoveComments(idToBeRemoved: String?) {
        val removeList = arrayListOf<ZPlatformContentPatternData>()
        // Iterates over a copy of the keys, as entries are removed from the map inside the loop
        val tempIt = patternDataMap.keys.toList().iterator()
        while (tempIt.hasNext()) {
            val key = tempIt.next()
            val entity = patternDataMap[key]?.data as? CommunityTopicCommentEntity
            if (key == idToBeRemoved) {
                patternDataMap[key]?.let { removeList.add(it) }
                totalCommentsList.remove(entity)
                patternDataMap.remove(key)
            }
            // Matches replies of the removed comment by their parent id. For a top-level id "A",
            // rows "a1" and "a2" with parent "A" are collected too.
            if (entity?.commentId != null && entity.commentId == idToBeRemoved) {
                patternDataMap[key]?.let { removeList.add(it) }
                totalCommentsList.remove(entity)
                patternDataMap.remove(key)
            }
        }
        // The offset counts top-level comments, so it drops by one when a top-level comment was
        // among the removed rows.
        if (removeList.any { (it.data as? CommunityTopicCommentEntity)?.commentId.isNullOrEmpty() }) {
            fromIdx -= 1
        }
        currentListData.removeAll(removeList)
        // The count falls by every removed row. For example, a comment with two replies lowers
        // "10" to "7".
        topicData?.apply {
            commentCount = commentCount?.let { (it.toInt() - removeList.size).toString() }
        }

        uiHandler?.removeData(removeList) ?: return

        // Once no comments remain, the list is redrawn in full.
        if (totalCommentsList.isEmpty()) {
            uiHandler?.refresh() ?: return
        }
    }


    /**
     * Deletes the selected comment through the topic comment API or the reply API, then removes it
     * locally on success. The failure callback does nothing.
     */
    private fun deleteComment() {
        var replyId = selectedComment?.commentId
        var commentId = selectedComment?.id
        // For a top-level comment, the two ids are swapped: replyId takes the comment's own id and
        // commentId becomes null. also returns the old value before the null is assigned.
        if (TextUtils.isEmpty(replyId)) {
            replyId = commentId.also { commentId = null }
        }
        // An empty commentId means a top-level comment, deleted by its own id. For a reply, the
        // parent id and the reply's own id are both passed. Either way, the local removal uses the
        // selected comment's own id.
        if (TextUtils.isEmpty(commentId)) {
            ZDPortalCommunityAPI.deleteTopicComment(
                CommentDeleteHandler({
                    needRefresh = true
                    checkAndRemoveComments(commentId ?: replyId)
                },
                    {}),
                topicId, replyId, null
            )
        } else {
            ZDPortalCommunityAPI.deleteTopicCommentReply(
                CommentDeleteHandler({
                    needRefresh = true
                    checkAndRemoveComments(commentId ?: replyId)
                },
                    {}),
                topicId, replyId, commentId, null
            )
        }
    }

    /**
     * Parses the comment JSON that editor screens return under conversation. Callers treat a null
     * result as nothing to apply.
     */
    private fun getCommentData(resultBundle: Bundle?): CommunityTopicCommentEntity? {
        return gson.fromJson(
            resultBundle?.getString("conversation", ""),
            CommunityTopicCommentEntity::class.java
        )
    }

    /**
     * Builds attachment entries for a row, tagged with the topic id, the comment id and type 3,
     * the same values the row's attachment bridge is built with.
     */
    override fun getAttachmentData(patternData: ZPlatformContentPatternData): ArrayList<ZDPortalAttachmentData> {
        val attachments = arrayListOf<ZDPortalAttachmentData>()
        (patternData.data as CommunityTopicCommentEntity).let { comment ->
            comment.attachments?.forEach {
                val portalAttachmentData = ZDPortalAttachmentData().apply {
                    attachment = it
                    attachId = topicId
                    attachId2 = comment.id
                    type = 3
                }
                attachments.add(portalAttachmentData)
            }
        }
        return attachments
    }


    /**
     * Matches the page size sent as the limit in getZPlatformListData.
     */
    override fun getLoadMoreOffset() = 25

    override fun isItemCacheNeeded() = true

    /**
     * After the base retry, the whole list is redrawn.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh() ?: return
    }
}
