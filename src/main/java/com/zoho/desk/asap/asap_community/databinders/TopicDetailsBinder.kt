/*
 * Drives the detail screen of one community topic: it fills the header, container, top bar and
 * bottom bar views from a TopicEntity and handles the follow, like, reply, edit, delete and
 * preview actions. initialize reads the launch Bundle into state flags and then asks the UI
 * handler to render every segment. getZPlatformHeaderData either reuses a held topic or loads one
 * through CommunityRepository, sometimes after resolving its category, and invokeSuccess stores
 * the topic and derives the flags that bindItems reads. While binding, several views are kept in
 * fields so that later callbacks (a vote, a follow, a reply result, a child list finishing its
 * load) can update them in place through uiHandler. Outgoing navigation gets its payload from
 * getBundle, and results come back to onResultData under the same request keys.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import com.zoho.desk.asap.asap_community.repositorys.CommunityCallbackHandler
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.TicketFollowCallback
import app.callbacks.PortalCallbacks
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.Locale

/**
 * The base details binder is built with the community module id, and this class overrides its
 * binding, action and result hooks.
 */
class TopicDetailsBinder(c: Context) : ZDPortalDetailsBinder(c, ZDPCommonConstants.COMMUNITY_ID) {

    /**
     * Captured when "zpFollowButton" is bound, so updateFollow can relabel the button later. It
     * stays null until that key has been bound.
     */
    private var followView: ZPlatformViewData? = null

    /**
     * likeCountView and likeIconView sit in the bottom bar, and statsLikeCountView sits in the
     * stats container. A successful vote updates all three.
     */
    private var likeCountView: ZPlatformViewData? = null
    private var statsLikeCountView: ZPlatformViewData? = null
    private var likeIconView: ZPlatformViewData? = null

    /**
     * Reply count views for the bottom bar and for the stats block. Both are refreshed when a
     * reply screen returns a new comment count.
     */
    private var repliesCountView: ZPlatformViewData? = null
    private var statsRepliesCountView: ZPlatformViewData? = null

    /**
     * The stats holder and its arrow icon. Both are toggled together by "zpTopicStatsIconClicked".
     */
    private var statsIcon: ZPlatformViewData? = null
    private var statsView: ZPlatformViewData? = null

    /**
     * Blocks a second vote request. It is seeded from the topic in invokeSuccess and set to true
     * after a successful vote, and no path sets it back to false.
     */
    private var isVoted: Boolean = false
    private var topicData: TopicEntity? = null
    /**
     * Stays "-1" until the bundle's "communityTopicId" or a loaded topic provides the real id.
     */
    private var topicId: String = "-1"

    private var isFromSearch: Boolean = false
    private var isUserSignedIn: Boolean = false
    /**
     * Lock state passed in the launch bundle, kept apart from isTopicLocked, which comes from the
     * topic itself. Most gates check both flags.
     */
    internal var isLocked = false
    private var isCategoryFollowing: Boolean = false
    /**
     * Set when the bundle lacks "isLocked" or "communityPermission". In that case the header load
     * resolves the topic's category before it reports success.
     */
    private var isNeedToFetchCategory: Boolean = false
    private var isTopicLocked: Boolean = false

    /**
     * Created the first time "zpRecentParticipantList" is bound. A reply-count result calls
     * refresh on it, so that list must have been bound before such a result arrives.
     */
    private lateinit var participantsBinder: CommunityParticipantsBinder
    private var relatedArticlesBinder: RelatedArticlesBinder? = null
    private var stickyPostBinder: TopicArticlesListBinder? = null
    /**
     * Assigned in initialize. Used to write updated comment counts to the local topic table.
     */
    private lateinit var communityDB: DeskCommunityDatabase
    /**
     * Shares a single CommunityRepository instance with other binders. The init block creates and
     * publishes one when none exists yet.
     */
    internal var communityRepository: CommunityRepository
    /**
     * Defaults to true when the bundle has no "communityPermission" entry. getBundle passes it on
     * to the screens this one opens.
     */
    internal var hasPermToRespond: Boolean = true
    /**
     * Comes from the "isPreview" bundle flag. In preview mode the send button is shown, while
     * stats, follow, like/reply, sticky posts, the more menu and the help holders are hidden.
     */
    private var isTopicPreview: Boolean = false
    /**
     * Both flags are computed in invokeSuccess from the loaded topic and read when the ticket id
     * and status views are bound.
     */
    private var canShowTicketID: Boolean = false
    private var canShowStatusLabel: Boolean = false

    /**
     * Holders that start hidden. They are revealed by the callbacks of the child list binders once
     * those lists have content.
     */
    private var participantsHolderData: ZPlatformViewData? = null
    private var showMoreViewData: ZPlatformViewData? = null
    private var stickyPostViewData: ZPlatformViewData? = null
    private var relatedArticlesView: ZPlatformViewData? = null

    /**
     * Taken from the "kbPermaLink" bundle key. When non-empty, the topic is fetched by this
     * permalink instead of by topicId.
     */
    private var topicPermaLink: String? = null
    private var topicSubject: String? = null

    /**
     * Reuses the singleton repository, or creates one and stores it as the singleton so later
     * binders find it.
     */
    init {
        var repository = CommunityRepository.instance
        if (repository == null) {
            repository = CommunityRepository(c)
            CommunityRepository.instance = repository
        }
        communityRepository = repository
    }

    /**
     * Makes a single pass over the header items and sets each item by its key from the TopicEntity
     * carried in the pattern data. When that topic is null, most items get null data, and checks
     * written as "communityTopic != null && ..." leave their item visible. Several items are also
     * stored in fields so later callbacks can update them.
     */
    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val communityTopic = data.data as? TopicEntity
        bindSubmitTicketLiveChatHolder(items)
        for (item in items) {
            when (item.key) {
                "zpOtherInfoHolder" -> {
                    setOtherItemsHolder(item)
                }
                "zpTitle" -> {
                    item.setData(communityTopic?.subject?.trim())
                }
                "zpContent" -> {
                    item.setWebViewDataBridge(ZDPortalWebViewBinder(context, communityTopic?.content, onContentLoadedCallback = onContentLoaded))
                }
                "zpUserImage" -> {
                    val photoUrl = communityTopic?.creator?.photoURL
                    item.setImageData(deskCommonUtil.getPlaceHolderText(communityTopic?.creator?.name), null, photoUrl, null)
                }
                "zpUserLabel" -> {
                    val label = communityTopic?.creator?.label
                    // The label and its holder are hidden unless the creator carries a label.
                    // Otherwise the text and background colours come from the label's preference
                    // strings through Color.parseColor.
                    if (communityTopic == null || communityTopic.creator == null || label == null) {
                        item.setHide(true)
                    } else {
                        item.setData(label.name).setDataColor(Color.parseColor(label.preferences.textColor))
                    }
                }
                "zpUserLabelHolder" -> {
                    val label = communityTopic?.creator?.label
                    if (communityTopic == null || communityTopic.creator == null || label == null) {
                        item.setHide(true)
                    } else {
                        item.setDataColor(Color.parseColor(label.preferences.bgColor))
                        // The shape is compared case-insensitively. For example, "RECTANGLE" gives
                        // "Rectangle", while any other value, including null, gives "Rounded".
                        item.setConditionalValue(if (label.preferences.shape?.lowercase() == "rectangle") "Rectangle" else "Rounded")
                    }
                }
                "zpMoreIcon" -> {
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_action_more_hori), null, null)
                }
                "zpCreatedTime" -> {
                    // A preview has no real creation time, so a fixed string resource is shown in
                    // its place.
                    if (isTopicPreview) {
                        item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_timeformat_sec_ago))
                    } else {
                        val dateInString = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, communityTopic?.createdTime))
                        item.setData(dateInString)
                    }
                }
                "zpCreatorName" -> {
                    item.setData(communityTopic?.creator?.name)
                }
                "zpFollowButton" -> {
                    followView = item
                    val txt = if (communityTopic?.isFollowing == true) deskCommonUtil.getString(context, R.string.DeskPortal_Community_Options_unfollow) else deskCommonUtil.getString(context, R.string.DeskPortal_Community_Options_follow)
                    item.setData(txt)
                    var shouldHide = true
                    // The follow button is shown only to a signed-in user on an unlocked topic,
                    // and only when neither the topic's category nor its direct parent is
                    // followed, outside preview. Both lookups read the local category table
                    // synchronously.
                    if (!isLocked && !isTopicLocked && prefUtil.isUserSignedIn) {
                        val cat = communityRepository.database.deskCommunityCategoryDAO().getCategory(communityTopic?.categoryId)
                        // Only one parent level is checked. For example, if the category is not
                        // followed but its parent is, isFollowing is true and the button is
                        // hidden.
                        val isFollowing = (cat?.isFollowing ?: false) || (cat?.parentCategoryId?.let { communityRepository.database.deskCommunityCategoryDAO().getCategory(it)?.isFollowing } ?: false)
                        shouldHide = isFollowing || isTopicPreview
                    }
                    item.setHide(shouldHide)
                }
                "zpRecentParticipantsActionLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_view))
                }
                "zpRecentParticipantLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_recent_participants))
                }
                "zpRepliesLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Title_replies))
                }
                "zpRepliesHolder" -> {
                    val commentCount = communityTopic?.commentCount
                    // Hidden only when the count string parses to exactly 0. A null count leaves
                    // the holder visible.
                    item.setHide(communityTopic != null && commentCount != null && commentCount.toInt() == 0)
                }
                "zpViewsCountLabel" -> {
                    item.setData(communityTopic?.viewCount)
                }
                "zpViewsLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_views))
                }
                "zpViewsHolder" -> {
                    val viewCount = communityTopic?.viewCount
                    item.setHide(communityTopic != null && viewCount != null && viewCount.toInt() == 0)
                }
                "zpRecentParticipantList" -> {
                    // Built once and reused on every rebind. Its callback un-hides the recent
                    // participants holder once participants exist and pushes that holder to the
                    // header.
                    if (!::participantsBinder.isInitialized) {
                        participantsBinder = CommunityParticipantsBinder(context, topicId) {
                            participantsHolderData?.let {
                                it.setHide(false)
                                uiHandler?.updateHeaderItemUI(it)
                            }
                        }
                    }
                    item.setListDataBridge(participantsBinder)
                }
                "zpRelatedArticlesGridView" -> {
                    // The related articles binder is created only when the knowledge base is
                    // available, and only once. Without the knowledge base a null bridge is set.
                    if (zdpCommonUtil.isKBAvailable() && relatedArticlesBinder == null) {
                        relatedArticlesBinder = RelatedArticlesBinder(context, communityTopic?.id!!) {
                            relatedArticlesView?.let { view ->
                                view.setHide(false)
                                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, view)
                            }
                        }
                    }
                    item.setListDataBridge(relatedArticlesBinder)
                }
                "zpRelatedArticlesTitle" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_article_detail_relatedtitle))
                }
                "zpRelatedArticlesShowMoreHolder" -> {
                    item.setHide(true)
                }
                "zpRelatedArticlesView" -> {
                    // Kept hidden until the related articles callback reveals it in the container
                    // segment.
                    item.setHide(true)
                    relatedArticlesView = item
                }
                "zpTopicTypeIcon" -> {
                    // getTypeInfo returns a pair: first is a drawable resource and second is a
                    // tint colour.
                    val style = CommunityConfigHolder.getInstance().getTypeInfo(communityTopic?.type)
                    item.setImageData(null, deskCommonUtil.getDrawable(context, style.first), null, null).setDataColor(style.second)
                }
                "zpTopicTypeLabel" -> {
                    val configHolder = CommunityConfigHolder.getInstance()
                    val type = communityTopic?.type
                    // Builds a string resource name from the lowercased topic type and looks it
                    // up. When getIdentifier returns 0 because no such resource exists, the raw
                    // type text is shown instead.
                    val id = context.resources.getIdentifier("DeskPortal.Community.topic_type_${type!!.lowercase(Locale.getDefault())}", "string", context.packageName)
                    item.setData(if (id == 0) type else DeskCommonUtil.getInstance().getString(context, id))
                }
                "zpStatusLabel" -> {
                    if (canShowStatusLabel) {
                        // A topic awaiting approval shows the moderation label. Otherwise spaces
                        // in the topic label become underscores before the config holder resolves
                        // it, so "In Progress" is looked up as "In_Progress".
                        item.setData(if (communityTopic?.status == "AWAITINGAPPROVAL") deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_awaiting_moderation) else CommunityConfigHolder.getInstance().getStatusLabel(context, communityTopic?.label?.replace(" ", "_")))
                    } else {
                        item.setHide(true)
                    }
                    item.setDataColor(Color.parseColor("#0071E5"))
                }
                "zpTicketIdStatusHolder" -> {
                    // The holder is hidden only when both the status and the ticket id are off.
                    // The separator below appears only when both are on.
                    item.setHide(!canShowStatusLabel && !canShowTicketID)
                }
                "zpTicketIdStatusSeparator" -> {
                    item.setHide(!(canShowStatusLabel && canShowTicketID))
                }
                "zpTicketId" -> {
                    if (canShowTicketID) {
                        item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_TicketID, communityTopic?.ticket?.number))
                    } else {
                        item.setHide(true)
                    }
                }
                "zpStickyPostIcon" -> {
                    // The sticky icon and its separator are hidden only for a loaded topic that is
                    // not sticky.
                    item.setHide(communityTopic != null && !communityTopic.isSticky)
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_sticky), null, null)
                }
                "zpStickyPostIconSeparator" -> {
                    item.setHide(communityTopic != null && !communityTopic.isSticky)
                }
                "zpLikeLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_likes))
                }
                "zpLikeCountLabel" -> {
                    statsLikeCountView = item
                    item.setData(communityTopic?.likeCount)
                }
                "zpLikeHolder" -> {
                    val likeCount = communityTopic?.likeCount
                    item.setHide(communityTopic != null && likeCount != null && likeCount.toInt() == 0)
                }
                "zpRepliesCountLabel" -> {
                    statsRepliesCountView = item
                    item.setData(communityTopic?.commentCount)
                }
                "zpTopicStatsHolder" -> {
                    statsView = item
                }
                "zpTopicStatsIcon" -> {
                    // The stats toggle is hidden in preview. Otherwise it starts with the down
                    // arrow and is kept so the click handler can swap the arrow.
                    item.setHide(isTopicPreview)
                    statsIcon = item
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow), null, null)
                }
                "zpTopicStatsLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_stats))
                }
                "zpBestSolutionLabel" -> {
                    // The best-solution label and separator appear only when the topic has a
                    // bestCommentId.
                    item.setHide(communityTopic?.bestCommentId == null)
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_best_solution))
                }
                "zpBestSolutionSeparator" -> {
                    item.setHide(communityTopic?.bestCommentId == null)
                }
                "zpTopicLockSeparator" -> {
                    item.setHide(communityTopic != null && !communityTopic.isLocked)
                }
                "zpTopicLockIcon" -> {
                    item.setHide(communityTopic != null && !communityTopic.isLocked)
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_lock), null, null)
                }
                "zpAttachmentCollectionView" -> {
                    // Hides the sibling attachment view only when the attachment list is non-null
                    // and empty. The bridge is created once and is rebuilt only after an edit
                    // result clears it.
                    items.firstOrNull { it.key == "zpAttachmentView" }?.setHide(communityTopic?.attachments?.isEmpty() == true)
                    if (attachmentsBridge == null) {
                        setAttachmentsBridge(ZDPortalAttachmentsBridge(context, communityTopic?.attachments, topicId, null, 2) { })
                    }
                    item.setListDataBridge(attachmentsBridge)
                }
                "zpTagsChipView" -> {
                    items.firstOrNull { it.key == "zpTagsView" }?.setHide(communityTopic?.tag.isNullOrEmpty())
                    // A fresh TopicTagListBinder is made on each bind over a copy of the tags, and
                    // the side-menu flag is passed on to it. The tags view is hidden when the tag
                    // list is null or empty.
                    item.setListDataBridge(TopicTagListBinder(context, ArrayList<CommunityTopicTag>().apply { communityTopic?.tag?.let { addAll(it) } }).apply { isHideSideMenu = this@TopicDetailsBinder.isHideSideMenu })
                }
                "zpRecentParticipantsHolder" -> {
                    // Hidden until participantsBinder reports participants through its callback.
                    participantsHolderData = item
                    item.setHide(true)
                }
                "zpOptionsIcon" -> {
                }
                "zpShowMoreHolder" -> {
                    showMoreViewData = item
                }
                "zpShowMoreLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
                }
                "zpStickyPostView" -> {
                    item.setHide(true)
                    stickyPostViewData = item
                }
                "zpStickyPostTitle" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_sticky_post))
                }
                "zpStickyPostGridView" -> {
                    // Sticky posts are not loaded in preview. The list binder is built once, and
                    // its callback receives whether more posts exist: "show more" is shown only in
                    // that case, and the sticky block is always revealed, both in a single
                    // container update.
                    if (!isTopicPreview) {
                        if (stickyPostBinder == null) {
                            stickyPostBinder = TopicArticlesListBinder(context, communityTopic?.categoryId, isHideSideMenu) { moreItemExist ->
                                val views = ArrayList<ZPlatformViewData>()
                                showMoreViewData?.let {
                                    it.setHide(!moreItemExist)
                                    views.add(it)
                                }
                                stickyPostViewData?.let {
                                    it.setHide(false)
                                    views.add(it)
                                }
                                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, views)
                            }
                        }
                        item.setListDataBridge(stickyPostBinder)
                    }
                }
                "moreIconHolder" -> {
                    // The more menu is hidden unless the signed-in user created a non-announcement
                    // topic that is not locked, outside preview. It is also hidden when the config
                    // forbids both edit and delete; a null config does not hide it.
                    item.setHide(!prefUtil.isUserSignedIn || communityTopic?.type == "ANNOUNCEMENT" || prefUtil.currentUserID != communityTopic?.creator?.id || isLocked || isTopicLocked || CommunityConfigHolder.getInstance().config?.let { !it.isTopicEditAllowed && !it.isTopicDeleteAllowed } == true || isTopicPreview)
                }
            }
        }
        return items
    }

    /**
     * Runs after the delete alert is confirmed. On success it shows a toast, flags the previous
     * screen for refresh and goes back. On failure a toast appears only if checkAndGetErrorMsg
     * returns a message.
     */
    private fun deleteTopic() {
        communityRepository.deleteTopic(topicId, topicData?.categoryId, false, {
            uiHandler?.showToast(deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_topic_deleted))
            needRefresh = true
            navHandler?.onBackPressed()
        }) {
            zdpCommonUtil.checkAndGetErrorMsg(it, R.string.DeskPortal_Toastmsg_topic_delete_failure)?.let { errorMsg -> uiHandler?.showToast(errorMsg) }
        }
    }

    /**
     * Resolves the topic's category and hands it to onSuccess. A failed server call maps to
     * serverError through onFail, and whatever follows is decided by the handlers the caller
     * passes in.
     */
    private fun fetchCategoryAndCheckPermissions(
        topic: TopicEntity?,
        isTopicFetchBycategory: Boolean,
        onSuccess: (category: CommunityCategoryEntity) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        val checkCategoryCallback: (CommunityCategoryEntity) -> Unit = { category ->
            onSuccess(category)
        }
        // The server is skipped only when the fetch is not forced and the category is already
        // stored locally under the topic's categoryId.
        val localCategoryData = communityRepository.database.deskCommunityCategoryDAO().getCategory(topic?.categoryId)
        if (isTopicFetchBycategory || localCategoryData == null) {
            ZDPortalCommunityAPI.getCommunityCategory(
                CommunityCallbackHandler(
                    communityRepository,
                    { it: CommunityCategoryEntity -> checkCategoryCallback(it) },
                    { _: ZDPortalException? -> onFail(ZPlatformUIProtoConstants.ZPUIStateType.serverError) },
                    0
                ),
                topic?.categoryId,
                null
            )
        } else {
            checkCategoryCallback.invoke(localCategoryData)
        }
    }

    /**
     * Makes a loaded topic the current one. It records its id, wraps each attachment as type-2
     * attachment data keyed by the topic id, stores the entity, points community search at its
     * category and derives the lock, vote, ticket and status flags before passing the pattern data
     * on.
     */
    internal fun invokeSuccess(topicData: TopicEntity, onSuccess: (ZPlatformContentPatternData) -> Unit) {
        topicId = topicData.id

        val attachmentDataList = ArrayList<ZDPortalAttachmentData>()
        topicData.attachments?.forEach {
            val attachmentData = ZDPortalAttachmentData()
            attachmentData.setAttachment(it)
            attachmentData.setAttachId(topicId)
            attachmentData.setAttachId2(null)
            attachmentData.setType(2)
            attachmentDataList.add(attachmentData)
        }
        setAttachmentData(attachmentDataList)

        this.topicData = topicData
        // Marks the entity so that later header requests reuse it instead of fetching it again.
        topicData.isDetailsFetched = true
        setCurrentCommunitySearchCategory(topicData.categoryId)
        isTopicLocked = topicData.isLocked
        isVoted = topicData.isVoted
        // The ticket id is shown only to the topic's creator, and only when the topic has a ticket
        // number.
        canShowTicketID = this.topicData?.creator?.id == prefUtil.currentUserID && this.topicData?.ticket?.number != null
        // && binds tighter than ||, so this is true for AWAITINGAPPROVAL or for any label other
        // than "NOSTATUS". For example, a label of "NOSTATUS" gives false, a label of "ANSWERED"
        // gives true, and a null label gives false unless the topic awaits approval.
        canShowStatusLabel = this.topicData?.status == "AWAITINGAPPROVAL" || this.topicData?.label != null && this.topicData?.label != "NOSTATUS"

        onSuccess.invoke(ZPlatformContentPatternData(topicData.id, topicData))
    }

    /**
     * Records the follow state on the held topic and relabels the follow button: a followed topic
     * offers "unfollow". Nothing happens when no topic is held, and the UI update is skipped if
     * the button was never bound.
     */
    private fun updateFollow(isFollow: Boolean) {
        topicData?.apply {
            this.isFollowing = isFollow
            followView?.let {
                it.setData(
                    deskCommonUtil.getString(
                        context,
                        if (isFollow) R.string.DeskPortal_Community_Options_unfollow else R.string.DeskPortal_Community_Options_follow
                    )
                )
                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, it)
            }
        }
    }

    /**
     * Binds the like and reply controls from topicData and keeps them in fields for later updates.
     * topicData may still be null on the first render, and onWebContentLoaded renders this segment
     * again.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(items)
        for (item in items) {
            when (item.key) {
                "likeCommentHolder" -> {
                    item.setHide(isTopicPreview)
                }
                "zpThumpsUpIcon" -> {
                    likeIconView = item
                    item.setImageData(null, deskCommonUtil.getDrawable(context, if (topicData?.isVoted == true) R.drawable.zdp_ic_thumbs_up_fill else R.drawable.zdp_ic_thumbs_up), null, null)
                }
                "zpThumpsUpCount" -> {
                    likeCountView = item
                    item.setData(topicData?.likeCount)
                }
                "zpReplyIcon" -> {
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_comment), null, null)
                }
                "zpReplyCount" -> {
                    repliesCountView = item
                    item.setData(topicData?.commentCount)
                    // A null comment count counts as 0, so the reply count is hidden until there
                    // is at least one reply.
                    val cc = topicData?.commentCount?.toInt() ?: 0
                    item.setHide(cc <= 0)
                }
            }
        }
        return items
    }

    /**
     * The send button is visible only in preview, where it confirms publishing through
     * "onSendClick".
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.forEach {
            if (it.key == "zpsend") {
                it.setHide(!isTopicPreview)
                it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_send), null, null)
            }
        }
        return items
    }

    /**
     * The base class handles the action first, then this binder reacts to its own action keys.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpStickyPostShowMoreActionClicked" -> {
                navHandler?.startNavigation(ZPlatformNavigationData.invoke().add().setNavigationKey("communityTagsTopicListScreen").passData(getBundle(actionKey)).build())
            }
            "zpSubmitRequestButtonClicked" -> {
                triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.SUBMIT_TICKET_CLICK, topicId, topicData?.subject)
            }
            "zpChatWithAIBotButtonClicked" -> {
                triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.LIVE_CHAT_CLICK, topicId, topicData?.subject)
            }
            "zpFollowButtonClicked" -> {
                // Ignored until a topic is loaded. The follow state is flipped locally before the
                // request, so the label changes at once.
                val topic = topicData ?: return
                updateFollow(!topic.isFollowing)
                val callback = TicketFollowCallback(
                    {
                        // notifyMe is toggled from the captured topic's value, and the previous
                        // screen is flagged to refresh.
                        topicData?.notifyMe = !topic.notifyMe
                        needRefresh = true
                        triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.COMMUNITY_FOLLOW, topic.id, topic.subject)
                    },
                    communityRepository, topicId
                ) {
                    // topic.isFollowing already holds the flipped value, so negating it again
                    // restores the state from before the click.
                    updateFollow(!topic.isFollowing)
                    zdpCommonUtil.checkAndGetErrorMsg(it, serverErrorHeaderRes)?.let { errorMsg -> uiHandler?.showToast(errorMsg) }
                }
                // The flag was already flipped locally, so a topic that is now not followed was followed before
                if (!topic.isFollowing) ZDPortalCommunityAPI.unFollowTopic(callback, topicId, null) else ZDPortalCommunityAPI.followTopic(callback, topicId, null)
            }
            "zpThumpsUp" -> {
                // A like is ignored when either lock flag is set, when the user is signed out, or
                // when the topic is already voted. There is no unlike path.
                if (isLocked || isTopicLocked || !prefUtil.isUserSignedIn) return
                if (isVoted) return
                val onVoted: () -> Unit = {
                    needRefresh = true
                    isVoted = true
                    val likes = topicData?.likeCount?.toIntOrNull()?.let { count ->
                        val newCount = (count + 1).toString()
                        topicData?.isVoted = true
                        topicData?.likeCount = newCount
                        newCount
                    } ?: ""
                    val viewsList = ArrayList<ZPlatformViewData>()
                    likeIconView?.let { viewsList.add(it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_thumbs_up_fill), null, null)) }
                    likeCountView?.let { viewsList.add(it.setData(likes)) }
                    statsLikeCountView?.let { uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, it.setData(likes)) }
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                        ZDeskEvents.Event.CLICK,
                        null,
                        ZDeskEvents.ActionName.COMMUNITY_LIKE,
                        topicId,
                        topicSubject
                    )
                    uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar, viewsList)
                }
                // onVoted runs through PortalCallbacks, which is given the repository and the
                // topic id. Errors are shown as a toast only when checkAndGetErrorMsg returns a
                // message.
                ZDPortalCommunityAPI.voteTopic(PortalCallbacks(onVoted, communityRepository, topicId, { e: ZDPortalException ->
                    zdpCommonUtil.checkAndGetErrorMsg(e, serverErrorHeaderRes)?.let { errorMsg -> uiHandler?.showToast(errorMsg) }
                }, 1), topicId, null)
            }
            "zpFollowersClicked" -> {
                // Opens a participants screen with the topic id and title, provided a navigation
                // handler exists.
                val nav = navHandler ?: return
                val data = Bundle()
                data.putString("topicId", topicId)
                data.putString("screenTitle", deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_participants))
                nav.startNavigation(ZPlatformNavigationData.Builder().add().passData(data).build())
            }
            "zpTopicStatsIconClicked" -> {
                // Toggles the stats block. The icon then reflects the new state: a hidden block
                // shows the down arrow and a visible one shows the up arrow.
                val viewsList = ArrayList<ZPlatformViewData>()
                statsView?.let {
                    it.isHide
                    it.setHide(!it.isHide)
                    viewsList.add(it)
                }
                statsIcon?.let { viewsList.add(it.setImageData(null, deskCommonUtil.getDrawable(context, if (statsView != null && statsView?.isHide == true) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow), null, null))}
                uiHandler?.updateHeaderItemUI(viewsList)
            }
            "zpReplyIconClicked" -> {
                // The analytics event fires even when there is no navigation handler. The request
                // key routes the returned comment count to the "zpReplyIconClicked" branch of
                // onResultData.
                triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.COMMUNITY_TOPIC_REPLY_CLICK, topicId, topicSubject)

                val nav = navHandler ?: return
                nav.startNavigation(ZPlatformNavigationData.invoke().add().setRequestKey(actionKey)
                    .passData(getBundle(actionKey)).build())
            }
            "zpMoreIcon" -> {
                val nav = navHandler ?: return
                // The more menu is opened with request key "zpMoreIcon", so the chosen entry comes
                // back to onResultData as "selectedMenu".
                nav.startNavigation(ZPlatformNavigationData.invoke().setRequestKey(actionKey).add().passData(getBundle(actionKey)).build())
            }
            "onSendClick" -> {
                // Confirms a preview: the caller receives "zdp_alert_ok" under "preivewRes" for
                // its own request key, and this screen finishes.
                navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                    putString("preivewRes", "zdp_alert_ok")
                })
            }
            "onInfoClick" -> {
                val nav = navHandler ?: return
                val extras = Bundle()
                // The creator is serialized to JSON and passed to the opened screen as "userData".
                val userData = gson.toJson(topicData?.creator)
                extras.putString("userData", userData)
                nav.startNavigation(ZPlatformNavigationData.invoke().add()
                    .passData(extras).build())
            }
        }
    }

    private var actionType = ""

    /**
     * Starts from the base bundle and adds the extras each action key needs. Keys without a branch
     * of their own get the full topic payload.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            "zpMoreIcon" -> {
                val actions = ArrayList<ZDPActionField>()
                // A null config allows both edit and delete. The chosen actions are sent as a JSON
                // list under "menuData".
                if (CommunityConfigHolder.getInstance().config == null || CommunityConfigHolder.getInstance().config!!.isTopicEditAllowed) {
                    actions.add(ZDPActionField("topicEdit", R.drawable.zdp_ic_action_edit, deskCommonUtil.getString(context, R.string.DeskPortal_Options_edit)))
                }
                if (CommunityConfigHolder.getInstance().config == null || CommunityConfigHolder.getInstance().config!!.isTopicDeleteAllowed) {
                    actions.add(ZDPActionField("topicDelete", R.drawable.zdp_ic_action_delete, deskCommonUtil.getString(context, R.string.DeskPortal_Options_delete)))
                }
                bundle.putString("menuData", gson.toJson(actions))
            }
            "zpsearch" -> {
            }
            "topicDelete" -> {
                // Texts for the delete confirmation dialog. Its answer returns as "alertRes" under
                // the "topicDelete" request key.
                bundle.putString("alertMsg", deskCommonUtil.getString(context, R.string.DeskPortal_Label_delete_topic_alert_msg))
                bundle.putString("alertTitle", deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_delete_topic))
                bundle.putString("alertPositiveButton", deskCommonUtil.getString(context, R.string.DeskPortal_Options_delete))
                actionType = actionKey
            }
            "topicEdit" -> {
                // The editor receives the current topic as JSON and returns the edited one under
                // the same request key.
                bundle.putString("reqKey", actionKey)
                topicData?.let {
                    bundle.putString("topicData", gson.toJson(it))
                }
            }
            "zpStickyPostShowMoreActionClicked" -> {
                bundle.putBoolean("isHideSideMenu", isHideSideMenu)
                bundle.putString("communityCategId", topicData?.categoryId)
                bundle.putString("listType", "stickyPosts")
            }
            else -> {
                // The default payload describes the topic for screens such as replies. "isLocked"
                // is true if either lock flag is set.
                bundle.putString("communityTopicIdFrmDetails", topicId)
                bundle.putString("topicData", gson.toJson(topicData))
                bundle.putString("commentCount", topicData?.commentCount)
                bundle.putString("reqKey", actionKey)
                bundle.putBoolean("isLocked", this.isLocked || this.isTopicLocked)
                bundle.putBoolean("communityPermission", hasPermToRespond)
            }
        }
        return bundle
    }

    /**
     * A held topic with content is reused when in preview or when its details were already
     * fetched. A topic that came only from the bundle is therefore fetched again. Otherwise the
     * topic is fetched by permalink when one is present, else by id, and the boolean tells the
     * repository which of the two it was given.
     */
    override fun getZPlatformHeaderData(onHeaderSuccess: (ZPlatformContentPatternData) -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit) {
        // Check if we can use cached data
        if (topicData != null && topicData?.content != null) {
            if (isTopicPreview) {
                invokeSuccess(topicData!!, onHeaderSuccess)
                return
            } else if (topicData!!.isDetailsFetched) {
                invokeSuccess(topicData!!, onHeaderSuccess)
                return
            }
        }

        communityRepository.fetchTopicDetails(
            if (!TextUtils.isEmpty(topicPermaLink)) topicPermaLink!! else topicId,
            !TextUtils.isEmpty(topicPermaLink),
            { tp, isNewData ->
                if (isNeedToFetchCategory) {
                    // The server fetch of the category is forced when a permalink was given or
                    // when no subject was passed, which means the screen was not opened from a
                    // topic list.
                    fetchCategoryAndCheckPermissions(
                        tp,
                        topicPermaLink != null || topicSubject == null,
                        CategoryPermissionHandler(this, isNewData, tp, onHeaderSuccess),
                        ServerErrorHandler(this, onFail)
                    )
                } else {
                    // The previous screen is told to refresh only if the repository returned new
                    // data.
                    needRefresh = isNewData
                    invokeSuccess(tp, onHeaderSuccess)
                }
            }
        ) { e -> invokeOnFail(onFail, e) }
    }

    /**
     * Sets up the screen from the launch bundle: database, signed-in state, topic id, lock and
     * permission flags, an optional topic, preview flag, permalink and subject. It then logs the
     * launch event, reports success, sets the title, renders all three segments and subscribes to
     * "topicCommentAction" results.
     */
    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        communityDB = DeskCommunityDatabase.getInstance(context)
        needToPassDataOnBackPress = true
        isUserSignedIn = ZohoDeskPrefUtil.getInstance(context).isUserSignedIn
        if (bundle != null) {
            // A bundle without the key gives the "-1" default.
            topicId = bundle.getString("communityTopicId", "-1") ?: topicId
        }
        bundle?.let {
            isFromSearch = it.getBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH)
        }
        // A missing bundle or missing "isLocked" entry means the lock state is unknown, so the
        // category must be fetched. "communityPermission" below works the same way, and either one
        // alone is enough to trigger the fetch.
        bundle?.get("isLocked")?.let {
            isLocked = it as Boolean
        } ?: run {
            isNeedToFetchCategory = true
        }
        bundle?.let {
            isCategoryFollowing = it.getBoolean("isCategFollowing")
        }
        bundle?.let {
            it.getString("topicData")?.let {
                // A topic passed in the bundle is used only if no topic is held yet. It still
                // counts as not fetched, so the header load requests it again.
                if (topicData == null) topicData = gson.fromJson(it, TopicEntity::class.java)
            }
        }
        bundle?.let {
            isTopicPreview = it.getBoolean("isPreview")
        }
        bundle?.get("communityPermission")?.let {
            hasPermToRespond = it as Boolean
        } ?: run {
            isNeedToFetchCategory = true
        }
        bundle?.let {
            it.getString("kbPermaLink")?.let {
                topicPermaLink = it
            }
        }
        bundle?.let {
            it.getString("topicSubject")?.let {
                topicSubject = it
            }
        }


        // The launch source is picked in priority order: global search, then permalink, then a
        // passed subject (topic list), and topic id as the fallback. Only list launches send the
        // topic id and subject with the event.
        val analyticCommonData = if (isFromSearch) ZDeskEvents.SourceOfTheEvent.FROM_SEARCH else if (topicPermaLink != null) ZDeskEvents.SourceOfTheEvent.TOPIC_LAUNCH_WITH_PERMA_LINK else if (topicSubject != null) ZDeskEvents.SourceOfTheEvent.TOPICS_LIST else ZDeskEvents.SourceOfTheEvent.TOPIC_LAUNCH_WITH_TOPIC_ID
        val isTopicId = analyticCommonData == ZDeskEvents.SourceOfTheEvent.TOPICS_LIST
        triggerAnEvent(
            ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
            ZDeskEvents.Event.LAUNCH,
            analyticCommonData,
            null,
            if (isTopicId) topicId else null,
            if (isTopicId) topicSubject else null
        )
        onSuccess()
        setScreenTitle(deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_community_title))
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        navHandler?.subscribeForResult("topicCommentAction")
    }

    /**
     * Runs after the base class, and reacts to results by the request key this binder used when it
     * navigated away.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "topicDelete" -> {
                // equals on a nullable string is false for null, so a dismissed dialog deletes
                // nothing.
                if (data?.getString("alertRes").equals("zdp_alert_ok")) {
                    deleteTopic()
                }
            }
            "zpReplyIconClicked" -> {
                data?.let {
                    // A returned comment count updates the held topic, both count views, the local
                    // topic row together with "commentTime", and the participants list.
                    it.getString("commentCount")?.let {
                        needRefresh = true
                        topicData?.commentCount = it
                        repliesCountView?.let { view ->
                            view.setData(it).setHide(it.toInt() == 0)
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar, view)
                        }
                        statsRepliesCountView?.let { view ->
                            view.setData(it)
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, view)
                        }
                        communityDB.communityTopicDao().updateCommentCount(topicId, it, data.getString("commentTime"))
                        participantsBinder.refresh()
                    }
                }
            }
            "topicEdit" -> {
                data?.let {
                    it.getString("topicData")?.let {
                        // The edited topic replaces the held one. The attachments bridge is
                        // cleared so bindItems builds a new one, isFollowing is copied from
                        // notifyMe, and a full refresh rebinds the screen.
                        val topic: TopicEntity = gson.fromJson(it, object : TypeToken<TopicEntity>() {}.type)
                        needRefresh = true
                        setAttachmentsBridge(null)
                        topicData = topic
                        topic.isFollowing = topic.notifyMe
                        uiHandler?.refresh()
                    }
                }
            }
            "zpMoreIcon" -> {
                // Edit opens the editor with request key "topicEdit", and delete opens an alert
                // dialog whose answer arrives under "topicDelete".
                val action = data?.getString("selectedMenu") ?: return
                when (action) {
                    "topicEdit" -> {
                        triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS, ZDeskEvents.Event.CLICK, null, ZDeskEvents.ActionName.COMMUNITY_TOPIC_EDIT, topicId, topicSubject)
                        val nav = navHandler ?: return
                        nav.startNavigation(ZPlatformNavigationData.invoke().passOn().setRequestKey(action)
                            .add().apply { setNavigationKey("communityTopicEditorScreen") }
                            .passData(getBundle(action)).build())
                    }
                    "topicDelete" -> {
                        val nav = navHandler ?: return
                        nav.startNavigation(ZPlatformNavigationData.invoke().passOn().setRequestKey(action)
                            .add().apply { setNavigationKey("asapAlertDialogScreen") }
                            .passData(getBundle(action)).build())
                    }
                }
            }
        }
    }

    /**
     * In preview, the live chat, submit ticket and share holders are hidden in a single header
     * update. In every mode the bottom bar is rendered again here, so its like and reply controls
     * are bound after the topic has loaded.
     */
    override fun onWebContentLoaded() {
        super.onWebContentLoaded()

        val list = arrayListOf<ZPlatformViewData>()
        if (isTopicPreview) {
            liveChatHolder?.let {
                liveChatHolder?.setHide(true)
                list.add(it)
            }
            submitTicketHolder?.let {
                submitTicketHolder?.setHide(true)
                list.add(it)
            }
            shareViewHolder?.let {
                it.setHide(true)
                list.add(it)
            }
            uiHandler?.updateHeaderItemUI(list)
        }

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Gives the topic's web URL as the share target, or null when no topic is held.
     */
    override fun passData(): Bundle {
        val data = Bundle()
        data.putString("urlToShare", topicData?.webUrl)
        return data
    }

    /**
     * After the base retry, the whole screen is refreshed, which runs the header load again.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

}
