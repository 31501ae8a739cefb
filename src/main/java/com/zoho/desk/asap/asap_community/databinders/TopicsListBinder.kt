/*
 * Binds a paged list of community topics to the platform list UI, together with header controls
 * for the topic type filter, the sort order and the selected tag. initialize reads the launch
 * bundle into filter state, then renders the segments and subscribes to results.
 * getZPlatformListData gets a page from the search API, the local topic table or the repository
 * fetch, and convertDataAndRenderList appends it and moves fromIdx on by 25. bindItems keeps
 * references to the header's type and sort views so that onResultData can update them in place
 * when a picker returns. Changing the filter, sort or search text resets fromIdx to 1 and the
 * cached list before asking the UI to refresh.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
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
 * categoryId, fromIdx, currentListData, searchString, selectedTag, uiHandler and navHandler are
 * used here but not declared in this class, so they are state shared with TopicSelectionBinder's
 * code.
 */
class TopicsListBinder(context: Context) : TopicSelectionBinder(context) {

    private var parentCategoryId: String? = null
    /**
     * Passed to every fetchTopics call; when it is non-null, getBundle also tells the filter
     * screen that status filtering is not allowed.
     */
    private var userIdToCheckPost: String? = null
    /**
     * Set only when the bundle's listType is "stickyPosts", and passed to fetchTopics.
     */
    private var isSticky = false
    /**
     * After initialize this holds the combined category-or-parent lock, and the zpListAction
     * bundle passes it on.
     */
    private var isCategoryLocked = false
    private var isParentLocked = false
    /**
     * Read from "isFromCateg". It is passed as the refresh argument of fetchTopics and picks the
     * branch in handleSilentRefresh and in the "addTopicRes" result.
     */
    private var needSync = false
    /**
     * Permissions of the category from categData; only used to tell the next screen whether
     * "RESPOND" is allowed.
     */
    private var categPerm:List<String>? = null
    /**
     * Null means no type filter. When it is non-null, each row hides its own type icon and first
     * separator, because every row then shares that type.
     */
    private var currentTopicType: String? = null
    private var currentTopicStatus: String? = null
    /**
     * Label, icon and colour shown in the header filter control. They change together in
     * onResultData("topicFilter").
     */
    private var currentTopicTypeLabelRes: Int? = null
    private var currentTopicTypeIconRes: Int? = null
    private var currentTopicTypeIconColor: Int? = null
    /**
     * Captured in bindItems so that a later filter or sort result can update these header views
     * without a full rebind.
     */
    private var topicTypeIconView: ZPlatformViewData? = null
    private var topicTypeLabelView: ZPlatformViewData? = null
    /**
     * Built on first use by getMapForSortOption; it must not be read directly before that call.
     */
    private lateinit var sortOptionsMap: LinkedHashMap<String,String>
    /**
     * Sort id sent to searchTopics. Null is shown as the relevance option in both the label and
     * the picker.
     */
    private var currentTopicSortOption: String? = null
    private var currentTopicSortLabelRes: Int? = null
    private var topicSortLabelView: ZPlatformViewData? = null
    /**
     * The last page's load-more flag. A load-more request returns at once when it is false.
     */
    private var isLoadMoreAvailable = false
    private var searchCategory:String? = null
    /**
     * One-shot flag set by handleSilentRefresh. The next list request then reads the local topic
     * table instead of the network.
     */
    private var silentRefresh = false
    private var listType: String? = null
    private var titleToShow =
        deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Set to the "-1" all-categories value before super.initialize so the superclass sees it.
        // Bundle keys read below may replace it with a real id.
        categoryId = "-1"
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Keeps any label or icon already set and otherwise falls back to the generic filter label
        // and icon.
        currentTopicTypeLabelRes =
            currentTopicTypeLabelRes ?: R.string.DeskPortal_Community_topic_filterLabel
        currentTopicTypeIconRes = currentTopicTypeIconRes ?: R.drawable.zdp_ic_topic_type
        // Looked up with currentTopicType, which may still be null here, so the colour is the one
        // getTypeInfo gives for no type.
        currentTopicTypeIconColor =
            CommunityConfigHolder.getInstance().getTypeInfo(currentTopicType).second
        // A JSON category from the bundle is parsed with gson. It supplies the category id, name
        // and permissions, and its parent and own id are synced to the side menu.
        bundle?.getString("categData")?.let {
            categData = gson.fromJson(it, CommunityCategoryEntity::class.java)
            categData?.let { categ ->
                this.categoryId = categ.id
                this.titleToShow = categ.name
                this.categPerm = categ.permissions
                screenTitle = categ.name
                syncCategIdToSideMenu(categData?.parentCategoryId, categoryId)
            }
        }
        searchCategory = bundle?.getString("communitySearchCategoryId")
        // Runs after the categData block, so an explicit communityCategId wins over the parsed
        // category's id.
        bundle?.getString("communityCategId")?.let {
            this.categoryId = it
        }
        bundle?.getString("communityParentCategId")?.let {
            this.parentCategoryId = it
        }

        // Bundle.getBoolean returns false for a missing key, so this resets the flag to false
        // unless the key is present and true; the let is skipped only when bundle itself is null.
        bundle?.getBoolean("isLocked")?.let {
            isCategoryLocked = it
        }

        bundle?.getBoolean("isParentLocked")?.let {
            isParentLocked = it
        }
        bundle?.getString("listType")?.let { type ->
            listType = type
            // The announcement type is preset only when savedInstanceBundle is null. Otherwise the
            // type, icon and label already held are left alone.
            if (type == "ANNOUNCEMENT") {
                if (savedInstanceBundle == null) {
                    currentTopicType = "ANNOUNCEMENT"
                    CommunityConfigHolder.getInstance().getTypeInfo(currentTopicType).let {
                        currentTopicTypeIconRes = it.first
                        currentTopicTypeIconColor = it.second
                    }
                    currentTopicTypeLabelRes =
                        R.string.DeskPortal_Community_topic_type_announcement
                }
            } else {
                if (type == "stickyPosts") {
                    isSticky = true
                }
            }
        }
        bundle?.getString("userId")?.let {
            userIdToCheckPost = it
        }
        // The bundle's sort option is applied only when none is set yet. changeSortLabelValue then
        // keeps the label resource in step with it.
        if (currentTopicSortOption == null) {
            bundle?.getString("sortOption")?.let {
                currentTopicSortOption = it
                changeSortLabelValue()
            }
        }
        selectedTag = bundle?.getString("selectedTag")
        // Missing bundle or key gives false, so the screen is a normal topic list unless it is
        // opened as a global search.
        isSearchEnabled = bundle?.getBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH) ?: false
        needSync = bundle?.getBoolean("isFromCateg", false) ?: false
        // setLocked gets the combined lock before onSuccess. The flag itself is widened just
        // after, so the bundle built later for zpListAction carries the combined value.
        setLocked(isCategoryLocked || isParentLocked)
        onSuccess()
        isCategoryLocked = isCategoryLocked || isParentLocked
        // The screen title ends up as the community dashboard title, replacing the category name
        // assigned from categData above.
        titleToShow =
            deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
        screenTitle = titleToShow
        // Each segment is rendered once here, and each render triggers bindItems or bindListItem
        // for that segment.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // "addTopicRes" is subscribed in every mode, but the search result key only when
        // searching. So the COMMUNITY_ID branch of onResultData can only fire in search mode.
        navHandler?.subscribeForResult("addTopicRes")
        if (isSearchEnabled) {
            navHandler?.subscribeForResult(ZDPCommonConstants.COMMUNITY_ID)
        }
        // The search scope follows the final categoryId, which may be "-1" for all categories.
        currentCommunitySearchCategory = categoryId
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // A non-null patternKey marks a placeholder row from onFetchFailed. "zpNoDataPattern" maps
        // to noData and any other key, such as "zpNoNetworkPattern", to networkError. The raw
        // items are used if bindDataError returns null.
        val patternKey = data.patternKey
        if (patternKey != null) {
            return bindDataError(
                if (patternKey == "zpNoDataPattern") ZPlatformUIProtoConstants.ZPUIStateType.noData
                else ZPlatformUIProtoConstants.ZPUIStateType.networkError,
                items
            ) ?: items
        }
        // Rows whose data is not a TopicEntity fall through and are returned unchanged.
        if (data.data is TopicEntity) {
            val topic = data.data as TopicEntity
            // The category name is only shown when the list is not scoped to one category
            val categoryName = if (this.categoryId == null || this.categoryId == "-1")
                // Looked up once per row from the local category DAO, and only in the
                // all-categories list.
                communityDB.deskCommunityCategoryDAO().getCategoryName(topic.categoryId)
            else null
            for (item in items) {
                item.apply {
                    when (item.key) {
                        "commentHolder" -> {
                            // Hidden only when the count is exactly 0. A null count gives null ==
                            // 0, which is false, so the holder stays visible.
                            item.setHide(topic.commentCount?.toInt() == 0)
                        }
                        "likeHolder" -> {
                            item.setHide(topic.likeCount?.toInt() == 0)
                        }
                        "viewHolder" -> {
                            item.setHide(topic.viewCount?.toInt() == 0)
                        }
                        "zpCommunityContent" -> {
                            this.setData(topic.subject?.trim())
                        }
                        "zpTopicTypeIcon" -> {
                            // The row's own type icon and colour come from
                            // getTypeInfo(topic.type). It is hidden while a type filter is active.
                            this.setHide(currentTopicType != null)
                            CommunityConfigHolder.getInstance().getTypeInfo(topic.type).apply {
                                item.setImageData(
                                    drawable = deskCommonUtil.getDrawable(
                                        context,
                                        this.first
                                    )
                                )
                                    .setDataColor(this.second)
                            }
                        }
                        "zpStatusHolder" -> {
                            // Hidden when the topic has no label or has the "NOSTATUS" label, so
                            // zpStatus is only seen for real statuses.
                            this.setHide(topic.label == null || topic.label == "NOSTATUS")
                        }
                        "zpStatus" -> {
                            // Spaces are turned into underscores before the lookup, so a label "A
                            // B" is looked up as "A_B".
                            this.setData(
                                CommunityConfigHolder.getInstance().getStatusLabel(
                                    context,
                                    topic.label?.replace(" ", "_")
                                )
                            )
                            // The status text uses a fixed colour, whatever the status.
                            this.setDataColor(Color.parseColor("#0071E5"))
                        }
                        "zpUserImage" -> {
                            this.setImageData(
                                imageUrl = topic.creator?.photoURL,
                                placeHolderData = deskCommonUtil.getPlaceHolderText(topic.creator?.name)
                            )
                        }
                        "zpCategory" -> {
                            this.setHide(categoryName == null)
                            this.setData(categoryName)
                        }
                        "zpCategorySeparator" -> {
                            this.setHide(categoryName == null)
                        }
                        "zpDate" -> {
                            // Shows the time since the latest comment, or since creation when no
                            // comment time is set.
                            this.setData(
                                deskCommonUtil.calculateTimeElapsed(
                                    context,
                                    deskCommonUtil.getDisplayTime(
                                        context,
                                        topic.latestCommentTime ?: topic.createdTime
                                    )
                                )
                            )
                        }
                        "zpCommentCount" -> {
                            this.setData(deskCommonUtil.getFormattedCount(topic.commentCount))
                        }
                        "zpFollowCount" -> {
                            // The follow count slot shows viewCount, matching the view icon used
                            // for zpFollowIcon.
                            this.setData(deskCommonUtil.getFormattedCount(topic.viewCount))
                        }
                        "zpLikeCount" -> {
                            this.setData(deskCommonUtil.getFormattedCount(topic.likeCount))
                        }
                        "zpCommentIcon" -> {
                            this.setImageData(
                                drawable = deskCommonUtil.getDrawable(
                                    context,
                                    R.drawable.zdp_ic_action_comment
                                )
                            )
                        }
                        "zpLikeIcon" -> {
                            this.setImageData(
                                drawable = deskCommonUtil.getDrawable(
                                    context,
                                    R.drawable.zdp_ic_thumbs_up
                                )
                            )
                        }
                        "zpFollowIcon" -> {
                            // The follow icon starts hidden and is shown only when viewCount is
                            // non-null.
                            this.setHide(true)
                            this.setImageData(
                                drawable = deskCommonUtil.getDrawable(
                                    context, R.drawable.zdp_ic_view
                                )
                            )
                            topic.viewCount?.let {
                                this.setHide(false)
                            }
                        }
                        "zpFirstSeparator" -> {
                            // Hidden together with the row type icon while a type filter is
                            // active, so no separator is left dangling.
                            this.setHide(currentTopicType != null)
                        }
                    }
                }
            }

        }
        return items
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The superclass binds its own keys first; the keys below then set or overwrite what this
        // screen owns.
        super.bindItems(data, items)
        for (item in items) {
            item.apply {
                when (item.key) {
                    "zpTopicTypeLabel" -> {
                        // This reference is reused by onResultData("topicFilter") to change the
                        // label text in place.
                        topicTypeLabelView = item
                        this.setData(currentTopicTypeLabelRes?.let {
                            deskCommonUtil.getString(
                                context,
                                it
                            )
                        })
                    }
                    "zpTopicTypeIcon" -> {
                        // Reused by onResultData("topicFilter") to swap the icon and colour when
                        // the type changes.
                        topicTypeIconView = item
                        this.setImageData(
                            drawable = currentTopicTypeIconRes?.let {
                                deskCommonUtil.getDrawable(
                                    context,
                                    it
                                )
                            }
                        )
                        currentTopicTypeIconColor?.let {
                            this.setDataColor(it)
                        }
                    }
                    "zpSortDownArrow" -> {
                        this.setImageData(
                            drawable = deskCommonUtil.getDrawable(
                                context,
                                R.drawable.zdp_ic_down_arrow
                            )
                        )
                    }
                    "zptopicfilter" -> {
                        this.setImageData(
                            drawable = deskCommonUtil.getDrawable(
                                context,
                                R.drawable.zdp_ic_action_filter
                            )
                        )
                    }
                    "zpTagHeader" -> {
                        this.setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Label_tags_header,
                                selectedTag
                            )
                        )
                        // The tags header is hidden when no tag is selected, so its text only
                        // matters when a tag exists.
                        this.setHide(selectedTag.isNullOrEmpty())
                    }
                    "zpSortTypeLabel" -> {
                        // Reused by onResultData("sortFilter") to show the new sort label after a
                        // sort change.
                        topicSortLabelView = item
                        this.setData(
                            currentTopicSortLabelRes?.let {
                                deskCommonUtil.getString(
                                    context,
                                    it
                                )
                            }
                        )
                    }
                }
            }
        }
        return items
    }

    private fun convertDataAndRenderList(
        data: List<TopicEntity>,
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        isLoadMore: Boolean,
        isSilentRefresh: Boolean
    ) {
        // A fromIdx of 1 means a first page, so earlier rows are dropped before the new ones are
        // appended.
        if (this.fromIdx == 1) {
            currentListData.clear()
        }
        isLoadMoreAvailable = isLoadMore
        val listData = arrayListOf<ZPlatformContentPatternData>()
        // Each topic becomes a row keyed by its id, with the entity as data for bindListItem and
        // doPerform.
        data.forEach {
            listData.add(
                ZPlatformContentPatternData(
                    it.id,
                    it
                )
            )
        }
        currentListData.addAll(listData)
        // A silent refresh does not advance fromIdx, because its caller already set fromIdx from
        // the size of the local data. On a normal load, 25 topics from fromIdx 1 move it to 26,
        // and the next page then starts at 26.
        if (!isSilentRefresh) {
            this.fromIdx += 25
        }
        // The callback gets only this page's rows, while currentListData keeps all pages for later
        // redelivery.
        onSuccess.invoke(listData)
        uiHandler?.enableLoadMore(isLoadMoreAvailable)
    }

    /**
     * Page size of 25. It matches the fromIdx step in convertDataAndRenderList and the load-more
     * threshold of the silent refresh.
     */
    override fun getLoadMoreOffset(): Int {
        return 25
    }

    /**
     * Built once, with labels read at the first call. LinkedHashMap keeps insertion order, so the
     * picker lists relevance, then newest, then oldest.
     */
    private fun getMapForSortOption(): LinkedHashMap<String, String> {
        if (!this::sortOptionsMap.isInitialized) {
            sortOptionsMap = LinkedHashMap()
            sortOptionsMap.apply {
                put(
                    "122333",
                    deskCommonUtil.getString(context, R.string.DeskPortal_Label_SortOption_relevance)
                )
                put(
                    "122334",
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_SortOption_publish_date_new
                    )
                )
                put(
                    "122335",
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_SortOption_publish_date_old
                    )
                )
            }
        }
        return sortOptionsMap
    }

    private fun changeSortLabelValue() {
        // Any id other than the two publish-date ids, null included, gets the relevance label.
        currentTopicSortLabelRes = when (currentTopicSortOption) {
            "122334" -> {
                R.string.DeskPortal_Label_SortOption_publish_date_new
            }
            "122335" -> {
                R.string.DeskPortal_Label_SortOption_publish_date_old
            }
            else -> {
                R.string.DeskPortal_Label_SortOption_relevance
            }
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // Set for every action and null when the payload is not a topic row. The superclass and
        // getBundle can then read the tapped topic.
        selectedTopic = (data as? ZPlatformContentPatternData)?.data as? TopicEntity
        when (actionKey) {
            "topicFilter" -> {
                // A request key is used so that the filter screen's answer comes back to
                // onResultData under "topicFilter".
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().setRequestKey(actionKey).add()
                        .passData(
                            getBundle(
                                actionKey
                            )
                        ).build()
                )
            }
            "zpListAction" -> {

                // In search mode a tap logs a search-click event and opens the topic detail screen
                // directly. Otherwise the superclass handles the tap.
                if (isSearchEnabled) {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_LIST,
                        ZDeskEvents.Event.CLICK,
                        ZDeskEvents.SourceOfTheEvent.COMMUNITY_SEARCH,
                        ZDeskEvents.ActionName.COMMUNITY_TOPIC_LIST_CLICK,
                        selectedTopic?.id,
                        selectedTopic?.subject
                    )
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().add()
                            .setNavigationKey("communityTopicDetailScreen")
                            .passData(getBundle(actionKey)).build()
                    )
                } else {
                    super.doPerform(actionKey, data)
                }
            }
            "sortFilter" -> {
                // The picker is opened with a request key, so its choice returns to onResultData
                // under "sortFilter".
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().setRequestKey(actionKey).add()
                        .passData(getBundle(actionKey)).build()
                )
            }
            else -> {
                super.doPerform(actionKey, data)
            }
        }
    }


    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        loadMoreIndicatorText: String?,
        isLoadMore: Boolean
    ) {
        // A normal request with cached rows re-delivers the cache without fetching. A load-more
        // request after a final page returns without calling either callback.
        if (!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
            return
        } else if (isLoadMore && !isLoadMoreAvailable) {
            return
        }
        // Default empty-list texts. The search branch below replaces them.
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_topics
        noDataErrorDescRes = ""
        // The repository's own load-more flag is forwarded, so it decides whether the next page is
        // offered.
        val onTopicsFetched: (List<TopicEntity>, Boolean, Boolean) -> Unit = { data, isLoadMore, isSilentRefresh ->
            showHideToolbarProgress(false)
            convertDataAndRenderList(
                data, onListSuccess, isLoadMore, isSilentRefresh
            )
        }
        // Results of an older query are dropped when the search string has changed since
        val onSearchResult: (List<TopicEntity>, Boolean, Boolean, String) -> Unit = { list, isLoadMore, isSilentRefresh, query ->
            showHideToolbarProgress(false)
            if (searchString == query) {
                convertDataAndRenderList(
                    list,
                    onListSuccess,
                    isLoadMore,
                    isSilentRefresh
                )
            }
        }
        // Error 104 on the first page clears the list and shows one no-data row. Error 101 shows a
        // network row if nothing is cached and otherwise calls onFail. Error 106 on the first page
        // clears and calls onFail. Anything else, such as a 104 on a later page, only stops
        // load-more.
        val onFetchFailed: (ZDPortalException) -> Unit = { exception ->
            if (fromIdx == 1 && exception.errorCode == 104) {
                currentListData.clear()
                onListSuccess(
                    arrayListOf(
                        ZPlatformContentPatternData(
                            "",
                            patternKey = "zpNoDataPattern"
                        )
                    )
                )
                // The collapsing header is collapsed so the no-data row is in view.
                uiHandler?.setExpanded(false, true)
            } else if (exception.errorCode == 101) {
                if (currentListData.isEmpty()) {
                    onListSuccess(
                        arrayListOf(
                            ZPlatformContentPatternData(
                                "",
                                patternKey = "zpNoNetworkPattern"
                            )
                        )
                    )
                } else {
                    invokeOnFail(
                        onFail,
                        exception,
                        true
                    )
                }
            } else if (fromIdx == 1 && exception.errorCode == 106) {
                currentListData.clear()
                invokeOnFail(
                    onFail,
                    exception
                )
            } else {
                uiHandler?.enableLoadMore(false)
            }
        }
        // The search branch is checked before silentRefresh, so a silent refresh flag is ignored
        // in search mode. A null or blank query shows the start-search state without a request.
        if (isSearchEnabled) {
            searchString?.takeIf { it.isNotBlank() }?.let { query ->
                noDataErrorImg = R.drawable.zdp_ic_error_search
                noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDescRes = ""
                communityRepository.searchTopics(
                    query,
                    fromIdx,
                    currentTopicType,
                    searchCategory,
                    currentTopicSortOption,
                    onSearchResult,
                    onFetchFailed
                )
            } ?: run {
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
                noDataErrorDescRes =
                    deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
                noDataErrorImg = R.drawable.zdp_ic_start_search
                noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
                onFail(ZPUIStateType.noData)
            }
        } else if (silentRefresh) {
            // The flag is cleared first, so only this one request reads the local table; later
            // requests fetch normally.
            silentRefresh = false
            val topics = communityDB.communityTopicDao().getTopicsByFilter(categoryId,currentTopicType,currentTopicStatus)
            // Continues paging after the local rows. With 30 stored topics fromIdx becomes 31, and
            // load more is enabled because 30 is at least 25. With none it becomes 1, which also
            // clears the list.
            fromIdx = topics.size + 1
            convertDataAndRenderList(topics, onListSuccess, topics.size >= getLoadMoreOffset(), true)
        } else {
            // Normal fetch. needSync is passed as refresh, and tagName narrows to the selected tag
            // when one is set.
            communityRepository.fetchTopics(
                userIdToCheckPost,
                categoryId,
                isSticky,
                currentTopicType,
                currentTopicStatus,
                from = fromIdx,
                refresh = needSync,
                tagName = selectedTag,
                onSuccess = onTopicsFetched,
                onFailure = onFetchFailed
            )
        }
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        // The superclass sees every result first; only the keys below add screen-specific
        // handling.
        super.onResultData(requestKey, bundle)
        when (requestKey) {

            ZDPCommonConstants.COMMUNITY_ID -> {
                val searchStringvalue = bundle?.getString("searchString")
                // An unchanged query does nothing. A new one resets paging, clears both the cache
                // and the UI, and refreshes, so the list is fetched again from the first page.
                if (searchStringvalue != searchString) {
                    searchString = searchStringvalue
                    fromIdx = 1
                    currentListData.clear()
                    uiHandler?.clearData()
                    uiHandler?.refresh()
                }
            }
            "sortFilter" -> {
                val sortChangeId = bundle?.getString("selectedId")
                // A new sort id resets paging and the cache before refresh. The captured header
                // label is then pushed to the floating header, because that header is not rebound
                // by refresh.
                if (currentTopicSortOption != sortChangeId) {
                    currentTopicSortOption = sortChangeId
                    changeSortLabelValue()
                    fromIdx = 1
                    this.currentListData = arrayListOf()
                    uiHandler?.refresh()
                    topicSortLabelView?.let {
                        it.setData(
                            currentTopicSortLabelRes?.let { labelRes ->
                                deskCommonUtil.getString(
                                    context,
                                    labelRes
                                )
                            }
                        )
                        uiHandler?.updateSegmentItemUI(ZPSegmentType.floatingHeader, it)
                    }
                }
            }
            "addTopicRes" -> {
                // After a topic is added, a needSync list clears the stored topics for this
                // category and refetches page 1. A silent refresh follows on success or failure.
                // resumeFromBackStack runs at once and does not wait for that fetch.
                if (bundle != null) {
                    if (needSync) {
                        communityDB.communityTopicDao().clearTopics(categoryId)
                        communityRepository.fetchTopics(
                            userIdToCheckPost,
                            categoryId,
                            isSticky,
                            currentTopicType,
                            currentTopicStatus,
                            from = 1,
                            refresh = needSync,
                            tagName = selectedTag,
                            onSuccess = { _, _, _ -> handleSilentRefresh() },
                            onFailure = { handleSilentRefresh() }
                        )
                    } else {
                        handleSilentRefresh()
                    }
                    resumeFromBackStack()
                }
            }
            "topicFilter" -> {
                if (bundle != null) {
                    // Nothing changes when the result has no filter; the status may be null and is
                    // compared as it stands.
                    var filterType = bundle.getString("currentFilter")
                    filterType?.let {
                        val newStatus = bundle.getString("currentFilterStatus")
                        currentTopicTypeIconRes = R.drawable.zdp_ic_topic_type
                        triggerAnEvent(
                            ZDeskEvents.ScreenName.COMMUNITY_TOPICS_LIST,
                            ZDeskEvents.Event.CLICK,
                            null,
                            ZDeskEvents.ActionName.COMMUNITY_TOPIC_LIST_FILTER_CHANGE,
                            null,
                            it
                        )
                        // Values not listed keep the previous label. "ALLTOPICS" turns into a null
                        // type, meaning no type filter.
                        when (filterType) {
                            "QUESTION" -> {currentTopicTypeLabelRes =
                                R.string.DeskPortal_Community_topic_type_question}
                            "PROBLEM" -> {
                                currentTopicTypeLabelRes =
                                    R.string.DeskPortal_Community_topic_type_problem
                            }
                            "DISCUSSION" -> {
                                currentTopicTypeLabelRes =
                                    R.string.DeskPortal_Community_topic_type_discussion
                            }
                            "IDEA" -> {currentTopicTypeLabelRes =
                                R.string.DeskPortal_Community_topic_type_idea}
                            "ANNOUNCEMENT" -> {
                                currentTopicTypeLabelRes =
                                    R.string.DeskPortal_Community_topic_type_announcement
                            }
                            "UNREPLIEDPOSTS" -> {
                                currentTopicTypeLabelRes =
                                    R.string.DeskPortal_Community_topic_status_UNREPLIEDPOST
                            }
                            "ALLTOPICS" -> {
                                currentTopicTypeLabelRes =
                                    R.string.DeskPortal_Community_topic_filterLabel
                                // All topics means no type filter
                                filterType = null
                            }
                        }
                        // Icon and colour come from the final filterType, so choosing all topics
                        // gets the info getTypeInfo gives for null.
                        val typeDetails = CommunityConfigHolder.getInstance().getTypeInfo(filterType)
                        currentTopicTypeIconRes = typeDetails.first
                        currentTopicTypeIconColor = typeDetails.second
                        // Work happens only when type or status differ. Moving from QUESTION to
                        // ALLTOPICS with the same status updates label and icon, while a
                        // status-only change updates just the label. Paging then resets and the
                        // list reloads.
                        if (filterType != currentTopicType || newStatus != currentTopicStatus) {
                            val views = arrayListOf<ZPlatformViewData>()
                            topicTypeLabelView?.let { view ->
                                view.setData(
                                    currentTopicTypeLabelRes?.let {
                                        deskCommonUtil.getString(context, it)
                                    }
                                )
                                views.add(view)
                            }
                            if (filterType != currentTopicType) {
                                topicTypeIconView?.let { view ->
                                    view.setImageData(
                                        drawable = currentTopicTypeIconRes?.let {
                                            deskCommonUtil.getDrawable(
                                                context,
                                                it
                                            )
                                        }
                                    )
                                    currentTopicTypeIconColor?.let {
                                        view.setDataColor(it)
                                    }
                                    views.add(view)
                                }
                            }
                            currentTopicType = filterType
                            currentTopicStatus = newStatus
                            fromIdx = 1
                            this.currentListData = arrayListOf()
                            uiHandler?.refresh()
                            uiHandler?.updateSegmentItemUI(
                                ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader,
                                views
                            )
                        }

                    }
                }
            }
        }
    }

    override fun retryAction() {
        // After the superclass's retry step, the list is refreshed so getZPlatformListData runs
        // again.
        super.retryAction()
        uiHandler?.refresh()
    }

    override fun getBundle(actionKey: String): Bundle {
        // Starts from the superclass's bundle; the cases below add to it or replace it.
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            "zpsearch" -> {
                // With a tag selected, a fresh bundle holding only the module and knowledge-base
                // search category is returned instead. Without a tag the superclass's bundle is
                // used unchanged.
                selectedTag?.let {
                    return Bundle().apply {
                        putString(
                            "currentModule",
                            currentModuleId
                        )
                        putString(
                            "kbSearchCategoryId",
                            currentKBSearchCategory
                        )
                    }
                }
            }

            "zpListAction" -> {
                bundle.putBoolean(
                    ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH,
                    isSearchEnabled
                )
                bundle.putBoolean("isHideSideMenu", isHideSideMenu)
                // Lock and reply permission are added only when the screen was opened with
                // categData. A missing permission list counts as allowed.
                if (categData != null) {
                    bundle.putBoolean("isLocked", isCategoryLocked)
                    bundle.putBoolean("communityPermission", categPerm?.contains("RESPOND") ?: true)
                }
            }
            "sortFilter" -> {
                // With no sort option set yet, relevance is shown as the selected one.
                (currentTopicSortOption ?: "122333").let {
                    // The picker bundle holds the option map, the "sort by" title and the selected
                    // id. It is merged into the base bundle.
                    val sortOptions = zdpCommonUtil.getBundleForPickList(
                        getMapForSortOption(),
                        deskCommonUtil.getString(context, R.string.DeskPortal_Label_sory_by),
                        it
                    )
                    bundle.putAll(sortOptions)
                }
            }
            "topicFilter" -> {
                // The filter screen gets the current type and status. Status filtering is allowed
                // only on a list that is not user-specific and not a search. The unreplied option
                // is offered only when no tag is selected.
                bundle.apply {
                    putString("currentFilterStatus", currentTopicStatus)
                    putString("currentFilter", currentTopicType)
                    putBoolean("isStatusAllowed", userIdToCheckPost == null && !isSearchEnabled)
                    putBoolean("isUnRepliedPost", selectedTag.isNullOrEmpty())
                    putBoolean(
                        ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH,
                        isSearchEnabled
                    )
                }
            }
        }
        return bundle

    }

    override fun handleSilentRefresh() {
        // Without needSync the superclass's silent refresh is used.
        if(!needSync) {
            super.handleSilentRefresh()
            return
        }
        // Clearing the cache lets the next list request pass the cached-data shortcut. The
        // silentRefresh flag then sends that request to the local table, starting from fromIdx 1.
        currentListData.clear()
        silentRefresh = true
        fromIdx = 1
        uiHandler?.refresh()
    }
}
