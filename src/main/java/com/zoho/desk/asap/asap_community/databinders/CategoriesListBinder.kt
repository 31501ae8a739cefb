/*
 * Drives a community category list screen: it loads either the top-level categories or the
 * sub-categories of one category, binds each row, and routes taps to other screens. Top-level
 * categories come from communityRepository.fetchCommunityCategories, while sub-categories are read
 * synchronously from the local category table. Inside a category, checkAndFetchSubList then
 * fetches four extra sections (announcements, most discussed topics, sticky posts, top
 * contributors) in parallel through an ASAPDispatcherGroup. Once all of those requests have
 * finished, the sections are appended after the categories. currentListData holds what is shown
 * and oldListData the snapshot the diff util compares against; both are rebuilt on each load and
 * on return from the back stack. When the top level holds a single category, the screen hands it
 * to the parent through a communityPasson result instead of listing it.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityAPIRepoGetMostPopDisTopicsCallback
import com.zoho.desk.asap.asap_community.repositorys.UsersDownloadCallback
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CategoriesListBinder(c: Context) : CommunityBaseBinder(c) {

    /**
     * Unique ids of the four section header entries. bindListItem renders each header through the
     * string resource stored as its data, and doPerform compares a clicked id against TOP_CONTRIB.
     */
    private val MOST_DIS_TOPICS = "101"
    private val STICKY_POSTS    = "102"
    private val ANNOUNCEMENTS   = "103"
    private val TOP_CONTRIB     = "104"

    private val MOST_DIS_TOPICS_MORE = "201"
    private val STICKY_POSTS_MORE    = "202"
    private val ANNOUNCEMENTS_MORE   = "203"
    /**
     * Cached section entries: a header first, then items and an optional show-more entry. Each
     * list is filled by its fetch method and stays filled, so checkAndFetchSubList only requests
     * sections that are still empty, and resumeFromBackStack can re-append them without a request.
     */
    private var mostDiscussedTopics = arrayListOf<ZPlatformContentPatternData>()
    private var stickyPosts = arrayListOf<ZPlatformContentPatternData>()
    private var announcements = arrayListOf<ZPlatformContentPatternData>()
    /**
     * uniqueId of the last clicked show-more entry, forwarded by getBundle as listType.
     */
    private var currentList : String? = null
    private var topContributor = arrayListOf<ZPlatformContentPatternData>()
    private var categPerm : List<String>? = null
    /**
     * Most topics shown per section; the sticky posts request asks for one more than this to
     * detect further pages.
     */
    val ITEM_COUNT_TO_SHOW = 5
    /**
     * Category taken from the last action's data, or the single category that was handed over
     * automatically; getBundle serialises it for the next screen.
     */
    private var selectedCategory : CommunityCategoryEntity? = null
    /**
     * Set once a lone top-level category has been handed to the parent. It is never reset here, so
     * later callbacks rebuild the list without calling onListSuccess and without handing over
     * again.
     */
    private var passedOnToNext = false


    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The row's payload decides how it is bound: a category, a topic, a contributor or, for
        // section headers, an Int string resource id. Only one of these casts can succeed; the
        // others are null.
        val categData = data.data as? CommunityCategoryEntity
        val topicData = data.data as? TopicEntity
        val participant = data.data as? ASAPUser
        val position = data.data as? Int
        if(participant != null) {
            // Contributor rows are bound entirely by the shared participant binder.
            zdpCommonUtil.bindParticipantsListItem(participant, items)
        } else {
            items.forEach {
                when(it.key) {
                    "categoryImage" -> {
                        // Top-level rows show a placeholder built from the category name,
                        // sub-category rows a folder icon; both pass the photo URL.
                        if(categoryId == null) {
                            it.setImageData(
                                deskCommonUtil.getPlaceHolderText(categData?.name),
                                null,
                                categData?.photoUrl
                            )
                        } else {
                            it.setImageData(
                                null,
                                deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_folder),
                                categData?.photoUrl
                            )
                        }
                    }
                    "zpSectionHeaderTitle" -> {
                        // Section headers carry their title as a string resource id, e.g.
                        // R.string.DeskPortal_Community_topic_type_announcements, which is
                        // resolved here.
                        position?.let { pos ->
                            it.setData(deskCommonUtil.getString(context, pos))
                        }
                    }
                    "categoryTitle" -> it.setData(categData?.name)
                    "zpTopicIcon"  -> it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file), null)
                    "zpTopicDescription"  -> it.setData(topicData?.subject)
                    "posts_placeHolder"     -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_posts))
                    "posts_noOfPosts" -> it.setData(deskCommonUtil.getFormattedCount(categData?.postCount?.toString()))
                    "forums_noOfForums" -> it.setData(deskCommonUtil.getFormattedCount(categData?.subForumCount?.toString()))
                    // Top-level categories show replies, sub categories show followers
                    "replies_noOfReplies"    ->  it.setData(deskCommonUtil.getFormattedCount(if(categoryId == null) categData?.commentCount?.toString() else categData?.followersCount?.toString()))
                    "forums_placeHolder" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_forums))
                    "replies_placeHolder" ->  it.setData(deskCommonUtil.getString(context, if(categoryId == null) R.string.DeskPortal_Title_replies else R.string.DeskPortal_Community_Label_followers))
                    "zpShowMoreLabel" ->  it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
                    "categoryDesc" -> {
                        // An empty description is treated like a missing one, so the row falls
                        // back to the category name.
                        val desc = categData?.description?.let { desc ->
                            if (desc.isNotEmpty()) desc else null
                        }
                        it.setData(desc ?: categData?.name)
                    }
                    "postsHolder" -> it.hide = categData?.postCount == 0
                    "forumsHolder" -> it.hide = categData?.subForumCount == 0
                    "repliesHolder" -> it.hide = categData?.commentCount == 0
                    "followersHolder" -> it.hide = categData?.followersCount == 0
                    "zpSeparator" -> it.hide = true
                }
            }
        }

        return items
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The base class sets up shared state first. onSuccess is reported before any rows exist,
        // because list data is loaded separately by getZPlatformListData.
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()
        // With no category set yet, the bundle's categData JSON, as written by getBundle on a
        // parent list, picks the category whose children this screen shows. Without it, the screen
        // lists top-level categories.
        if(categData == null && bundle != null) {
            bundle.getString("categData")?.let { categString ->
                categData = gson.fromJson(categString, CommunityCategoryEntity::class.java)
                categData?.let {
                    categoryId = it.id
                    categPerm = it.permissions
                    screenTitle = it.name
                    syncCategIdToSideMenu(categoryId, null)
                }
            }
        }
        // Only category screens get the collapsing header, the top bar and the regKeySubCategories
        // subscription that onResultData listens to.
        if(categData != null) {
            screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
            // The parent's lock flag is kept and later OR-ed with each child's own flag in
            // getBundle.
            bundle?.let { isLocked = it.getBoolean("isLocked") }
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            navHandler?.subscribeForResult("regKeySubCategories")
        }
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        setCurrentCommunitySearchCategory(categoryId)
    }

    override fun getBundle(actionKey: String): Bundle {
        // The returns inside also leave getBundle itself, so each branch hands back the base
        // bundle with only its own keys added.
        return super.getBundle(actionKey).also {
            when(actionKey) {
                "zpsearch" -> return it
                "openTopicDetail" -> {
                    it.putString("reqKey", actionKey)
                    return it
                }
                "zpShowMoreActionClicked" -> {
                    it.putString("communityCategId", categoryId)
                    // listType is the clicked show-more entry's uniqueId, e.g. "stickyPosts" or
                    // "ANNOUNCEMENT".
                    it.putString("listType", currentList)
                    return it
                }
                else -> {
                    // Category navigation, including the automatic hand-over that calls
                    // getBundle(""), gets the serialised category; with no selected category the
                    // base bundle is returned unchanged. A locked parent locks every child:
                    // isLocked true gives true whatever category.isLocked holds.
                    selectedCategory?.let { category ->
                        it.putBoolean("isFromCateg", true)
                        it.putString("categData", gson.toJson(category))
                        it.putBoolean("isLocked", isLocked || category.isLocked)
                    }
                }
            }
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // These defaults apply to top-level taps and are switched to the sub-category names when
        // categoryId is set.
        var screenName = ZDeskEvents.ScreenName.COMMUNITY_CATEGORIES
        var actionName = ZDeskEvents.ActionName.COMMUNITY_CATEGORY_CLICK
        // Overwritten on every action, so a tap on a non-category row leaves it null.
        selectedCategory = (data as? ZPlatformContentPatternData)?.data as? CommunityCategoryEntity
        when(actionKey) {
            "zpListAction" -> {
                // Taps on topics, headers or contributors carry no category and are ignored by
                // this branch.
                selectedCategory ?: return
                if (categoryId != null) {
                    screenName = ZDeskEvents.ScreenName.COMMUNITY_SUB_CATEGORIES
                    actionName = ZDeskEvents.ActionName.COMMUNITY_SUB_CATEGORY_CLICK
                }
                // A category with sub-forums opens another category list, and one without opens
                // its topic list. For example, subForumCount 2 goes to
                // communitySubCategoryCollapseListScreen and 0 goes to
                // communityTopicCollapseListScreen.
                if(selectedCategory?.subForumCount != 0) {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().add().setNavigationKey("communitySubCategoryCollapseListScreen")
                            .passData(getBundle(actionKey))
                            .build()
                    )
                } else {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().add().setNavigationKey("communityTopicCollapseListScreen")
                            .passData(getBundle(actionKey))
                            .build()
                    )

                }
                // The click event is sent after navigation starts, with the tapped category's id
                // and name.
                triggerAnEvent(screenName, ZDeskEvents.Event.CLICK, null, actionName,selectedCategory?.id, selectedCategory?.name)
            }
            "onInfoClick" -> {
                // The contributor is passed as JSON under userData, and no navigation key is set
                // for this route.
                val user = (data as ZPlatformContentPatternData).data as? ASAPUser
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(Bundle().apply {
                        putString("userData", gson.toJson(user)) }).build())
            }
            "openTopicDetail" -> {
                // Topic id and subject are added on top of the reqKey bundle that getBundle
                // builds.
                val topic = (data as? ZPlatformContentPatternData)?.data as? TopicEntity
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("communityTopicDetailScreen")
                        .passData(getBundle(actionKey)
                            .also {
                                it.putString("communityTopicId", topic?.id)
                                it.putString("topicSubject", topic?.subject)
                            })
                        .build()
                )
            }
            "zpShowMoreActionClicked" -> {
                // The clicked entry's uniqueId picks the target and is remembered for getBundle:
                // TOP_CONTRIB opens the participant list, and any other id opens the tag topic
                // list.
                currentList = data?.uniqueId
                if(currentList == TOP_CONTRIB) {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().add().setNavigationKey("communityTopicParticipantListScreen")
                            .passData(getBundle(actionKey))
                            .build()
                    )
                } else {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().add().setNavigationKey("communityTagsTopicListScreen")
                            .passData(getBundle(actionKey))
                            .build()
                    )

                }
            }
        }
    }

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            /**
             * Two rows count as the same item only if both are categories with equal ids. Topics,
             * headers and contributors never match, so they are always treated as new rows.
             */
            override fun isItemSame(oldItemPos: Int, newItemPos: Int): Boolean {
                if(oldListData.isEmpty()) {
                    return false
                }
                return if (oldListData[oldItemPos].data is CommunityCategoryEntity && currentListData[newItemPos].data is CommunityCategoryEntity) {
                    (oldListData[oldItemPos].data as CommunityCategoryEntity).id == (currentListData[newItemPos].data as CommunityCategoryEntity).id
                } else false
            }

            @SuppressLint("DiffUtilEquals")
            override fun isContentSame(oldItemPos: Int, newItemPos: Int): Boolean {
                // These casts assume both positions hold categories, the pairs isItemSame reports
                // as the same item. The fields compared are exactly those bindListItem displays
                // for a category.
                val oldData = oldListData[oldItemPos].data as CommunityCategoryEntity
                val newData = currentListData[newItemPos].data as CommunityCategoryEntity

                return  (oldData.photoUrl == newData.photoUrl &&
                        oldData.name == newData.name &&
                        oldData.description == newData.description &&
                        oldData.postCount == newData.postCount &&
                        oldData.followersCount == newData.followersCount &&
                        oldData.commentCount == newData.commentCount &&
                        oldData.subForumCount == newData.subForumCount)
            }
        }
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        searchKey: String?,
        isRefresh: Boolean
    ) {
        // Cached rows are delivered again without a new request, and the parent is told no
        // hand-over is pending. Only an empty list triggers subcategoriesFetch.
        if(currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
            navHandler?.setParentResult("communityPasson", Bundle().apply {
                putBoolean("communityPasson", false)
            })
        } else {
            subcategoriesFetch(onListSuccess, onFail)
        }
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        // Only the sub-category result carrying resumeFromBackStack true reloads the list.
        if(requestKey == "regKeySubCategories") {
            if (data?.getBoolean("resumeFromBackStack") == true) {
                resumeFromBackStack()
            }
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // The current rows become the diff baseline before the list is rebuilt.
        oldListData.clear()
        oldListData.addAll(currentListData)
        // Without an initialised database, the list is left untouched and no refresh is requested.
        if(isDBInitialized) {
            currentListData.clear()
            // A category screen reads that category's viewable children; the top level reads the
            // viewable root categories.
            val entities = categoryId?.let { communityDB.deskCommunityCategoryDAO().getViewableCommunityCategories(it) }
                ?: communityDB.deskCommunityCategoryDAO().viewableCommunityRootCategories
            entities.forEach {
                currentListData.add(ZPlatformContentPatternData(it.id, it))
            }
            // Cached sections are re-added in the same order checkAndInsertSubList uses, so the
            // rebuilt list matches the first load.
            currentListData.addAll(announcements)
            currentListData.addAll(mostDiscussedTopics)
            currentListData.addAll(stickyPosts)
            currentListData.addAll(topContributor)
            syncCategIdToSideMenu(categoryId, null)
            uiHandler?.refresh()
        }
    }

    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

    private fun subcategoriesFetch(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // Serves both repository and database results. isOfflineCall is passed on as the
        // isBgRefreshing result and to showHideToolbarProgress.
        val callbackSubCat: (entityList: List<CommunityCategoryEntity>, isOfflineCall: Boolean) -> Unit = { entityList, isOfflineCall ->
            // A single top-level category is opened directly instead of being listed
            if(categoryId == null && entityList.size == 1 && !passedOnToNext) {
                // Setting the flag first keeps any later call of this callback on the listing
                // branch.
                passedOnToNext = true
                val screenName = ZDeskEvents.ScreenName.COMMUNITY_CATEGORIES
                val actionName = ZDeskEvents.ActionName.COMMUNITY_CATEGORY_CLICK
                selectedCategory = entityList[0]
                triggerAnEvent(screenName, ZDeskEvents.Event.AUTO_NAVIGATE, null, actionName,selectedCategory?.id, selectedCategory?.name)
                // The parent receives the category bundle from getBundle("") plus the target
                // screen id. For example, subForumCount 3 gives
                // communitySubCategoryCollapseListScreen, while 0 or null becomes 0 >= 1, which is
                // false and gives communityTopicCollapseListScreen.
                navHandler?.setParentResult("communityPasson", getBundle("").also {
                   it.putString("screenId", if(selectedCategory?.subForumCount ?: 0 >= 1) "communitySubCategoryCollapseListScreen" else "communityTopicCollapseListScreen")
                })
            } else {
                navHandler?.setResult("isBgRefreshing", Bundle().apply { putBoolean("isBgRefreshing", isOfflineCall) })
                // The previous rows become the diff baseline before the new entities replace them.
                oldListData.clear()
                oldListData.addAll(currentListData)
                currentListData.clear()
                entityList.forEach {
                    currentListData.add(ZPlatformContentPatternData(it.id, it))
                }
                listHasData = true
                // After a hand-over, the rows are still stored but are neither delivered nor
                // reported to the parent.
                if(!passedOnToNext) {
                    navHandler?.setParentResult("communityPasson", Bundle().apply { putBoolean("communityPasson", false) })
                    onListSuccess.invoke(currentListData)
                }

                oldListData.addAll(currentListData)
                // Sections are requested only after the categories are in place, so they end up
                // below them.
                checkAndFetchSubList()
            }
            showHideToolbarProgress(isOfflineCall)
        }
        // On every error, the parent is told no hand-over is pending, and the messages for an
        // empty or failed category list are set.
        val errorcallback : (exception: ZDPortalException) -> Unit = {
            navHandler?.setParentResult("communityPasson", Bundle().apply {
                putBoolean("communityPasson", false)
            })
            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_categories
            noDataErrorDescRes = ""
            serverErrorHeaderRes = R.string.DeskPortal_Errormsg_category_fetch_failed
            if(listHasData && 101 == it.errorCode) {
                invokeOnFail(onFail, it, true)
            } else {
                currentListData.clear()
                invokeOnFail(onFail, it)
            }
        }
        // Top-level categories come from the repository through its callbacks. Sub-categories are
        // read straight from the local table and reported with isOfflineCall false.
        val categId = categoryId
        if(categId == null) {
            communityRepository.fetchCommunityCategories(callbackSubCat, errorcallback)
        } else {
            val entities = communityRepository.database.deskCommunityCategoryDAO().getViewableCommunityCategories(categId)
            if(entities.isNotEmpty()) {
                callbackSubCat.invoke(entities, false)
            } else {
                // An empty local result is routed to the error path rather than shown as an empty
                // list.
                errorcallback.invoke(ZDPortalException(104, "No data"))
            }
        }

    }




    private fun checkAndFetchSubList() {
        // Sections exist only inside a category; the top level shows categories alone.
        if(categoryId == null) {
            return
        }
        // Each fetch calls enter before its request and leave in both its success and failure
        // callbacks. As a result, notify runs once every started request has finished, whatever
        // order they complete in.
        ASAPDispatcherGroup().apply {

            // Filled sections are not requested again, so a section whose fetch failed is retried
            // on the next load while the others are kept.
            if (mostDiscussedTopics.isEmpty()) {
                fetchMostDisTopics(this)
            }
            if (announcements.isEmpty()) {
                fetchAnnouncements(this)
            }
            if (stickyPosts.isEmpty()) {
                fetchStickyPosts(this)
            }
            if (topContributor.isEmpty()) {
                fetchContributors(this)
            }

            this.notify {
                checkAndInsertSubList()
            }
        }
    }


    private fun checkAndInsertSubList() {
        // Sections are appended to the backing list and the UI in a fixed order: announcements,
        // most discussed, sticky posts, contributors. A failed fetch leaves its list empty, so
        // that section is left out.
        if(announcements.isNotEmpty()) {
            currentListData.addAll(announcements)
            uiHandler?.insertData(announcements)
        }
        if(mostDiscussedTopics.isNotEmpty()) {
            currentListData.addAll(mostDiscussedTopics)
            uiHandler?.insertData(mostDiscussedTopics)
        }
        if(stickyPosts.isNotEmpty()) {
            currentListData.addAll(stickyPosts)
            uiHandler?.insertData(stickyPosts)
        }
        if (topContributor.isNotEmpty()) {
            currentListData.addAll(topContributor)
            uiHandler?.insertData(topContributor)
        }
        // The snapshot now matches what is shown, so the next diff starts from the full list.
        oldListData.clear()
        oldListData.addAll(currentListData)
    }

    private fun getAsDataList(
        topicList: List<TopicEntity>,
        searchResURLHasNext: Boolean
    ): ArrayList<ZPlatformContentPatternData> {
        val dataList = arrayListOf<ZPlatformContentPatternData>()
        // At most ITEM_COUNT_TO_SHOW topics become rows. The last row gets the shadow pattern only
        // when it is the input's final topic and the flag is false. For example, 3 topics with
        // false put the shadow on index 2. With 6 topics, rows 0 to 4 are made and none is
        // shadowed, because index 5 is never reached.
        topicList.take(ITEM_COUNT_TO_SHOW).forEachIndexed { index, it ->
            val pattern = if(index == topicList.size - 1 && !searchResURLHasNext) {
                "zpTopicWithShadowPattern"
            } else {
                "zpTopicPattern"
            }
            dataList.add(ZPlatformContentPatternData(it.id, it, pattern))
        }
        return dataList
    }


    private fun fetchMostDisTopics(group: ASAPDispatcherGroup) {
        // Enters the group before the request; both the success and the error callback leave it.
        group.enter()
        var categId = categoryId
        val param = hashMapOf(
            "from" to 1.toString(),
            "limit" to 5.toString()
        )
        // Without a current category, the stored community category id is used if it is non-empty;
        // otherwise the request carries no category filter.
        if (null == categId) {
            if (!TextUtils.isEmpty(communityRepository.prefUtil.communityCategoryId)) {
                categId = communityRepository.prefUtil.communityCategoryId
                param["categoryId"] = categId!!
            }
        } else {
            param["categoryId"] = categId
        }

        ZDPortalCommunityAPI.getMostDiscussedTopics(
            CommunityAPIRepoGetMostPopDisTopicsCallback(
                { dataList, isOfflineCall, _ ->
                    mostDiscussedTopics.clear()
                    // The header's data is the string resource id that bindListItem resolves. The
                    // items are built with false, so the last one is shadowed and no show-more
                    // entry follows.
                    mostDiscussedTopics.add(
                        ZPlatformContentPatternData(
                            MOST_DIS_TOPICS,
                            R.string.DeskPortal_Community_topic_type_most_discussed_topics,
                            "zpSectionHeaderPattern"
                        )
                    )
                    mostDiscussedTopics.addAll(getAsDataList(dataList, false))
                    group.leave()
                },
                communityRepository,
                { exception ->
                    group.leave()
                }
            ), param
        )

    }

    private fun fetchStickyPosts(group: ASAPDispatcherGroup) {
        group.enter()
        val categId = categoryId
        // One extra item tells whether a "show more" entry is needed
        val limit = ITEM_COUNT_TO_SHOW + 1
        // Passing dataList.size > ITEM_COUNT_TO_SHOW as the flag means 6 results give 5 unshadowed
        // rows plus a show-more entry with uniqueId "stickyPosts". By contrast, 4 results give 4
        // rows, the last one shadowed.
        communityRepository.fetchTopics(null, categId, true,null, null, from = 1, limit = limit, onSuccess = { dataList, isOfflineCall, hasNext ->
            stickyPosts.clear()
            stickyPosts.add(ZPlatformContentPatternData(STICKY_POSTS, R.string.DeskPortal_Community_Label_sticky_post, "zpSectionHeaderPattern"))
            stickyPosts.addAll(getAsDataList(dataList, dataList.size > ITEM_COUNT_TO_SHOW))
            if(dataList.size > ITEM_COUNT_TO_SHOW) {
                stickyPosts.add(ZPlatformContentPatternData("stickyPosts", deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more), "zpShowMorePattern"))
            }
            group.leave()
        }, onFailure = {
            group.leave()
        })
    }

    private fun fetchAnnouncements(group: ASAPDispatcherGroup) {
        group.enter()
        // Announcements use a page of 5, and a full page is treated as having more. Exactly 5
        // results give 5 unshadowed rows plus a show-more entry with uniqueId "ANNOUNCEMENT",
        // while 1 to 4 results end on a shadowed row.
        communityRepository.fetchTopics(null, categoryId, false, "ANNOUNCEMENT", null, from = 1, limit = 5, onSuccess = { dataList, isOfflineCall, hasNext ->
            announcements.clear()
            announcements.add(ZPlatformContentPatternData(ANNOUNCEMENTS, R.string.DeskPortal_Community_topic_type_announcements, "zpSectionHeaderPattern"))
            announcements.addAll(getAsDataList(dataList, dataList.size == 5))
            if(dataList.size == 5) {
                announcements.add(ZPlatformContentPatternData("ANNOUNCEMENT", deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more), "zpShowMorePattern"))
            }
            group.leave()
        }, onFailure = {
            group.leave()
        })
    }

    private fun fetchContributors(group: ASAPDispatcherGroup) {
        group.enter()
        val categId = categoryId
        // The category filter is added only when a category is set; the limit is always 5.
        val params = hashMapOf<String, String>().also {
            categId?.let { id ->
                it["categoryId"] = id
            }
            it["limit"] = 5.toString()
        }
        // Every returned contributor is listed, with the last one shadowed. This section gets a
        // header but no show-more entry.
        ZDPortalCommunityAPI.getTopContributors(UsersDownloadCallback(5,
            onLoaded = { dataList, _ ->
                topContributor.clear()
                topContributor.add(ZPlatformContentPatternData(TOP_CONTRIB, R.string.DeskPortal_Community_top_contributor, "zpSectionHeaderPattern"))
                dataList.forEachIndexed { index, it ->
                    val pattern = if(index == dataList.size - 1) {
                        "zpContributorWithShadowPattern"
                    } else {
                        "zpContributorPattern"
                    }
                    topContributor.add(ZPlatformContentPatternData(it.id, it, pattern))
                }
                group.leave()
            },
            onError = {
                group.leave()
            }
        ), params)
    }
}
