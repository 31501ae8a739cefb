/*
 * Binds knowledge base article lists to the platform list UI, either as a short embedded list or
 * as a full screen chosen by bundle arguments. initialize reads the arguments (category, search
 * category, list type, tag, title), sets error visuals and renders segments. getZPlatformListData
 * then chooses a repository call from articleType, selectedTag, categoryId or the search string,
 * and checkAndRenderList turns each reply into rows. checkAndRenderList also caches the rows in
 * currentListData and advances fromIdx for paging. onResultData takes a new search string from a
 * subscribed result, resets fromIdx and the cache, and refreshes, so the next fetch goes back to
 * the repository.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ArticlesListBinder(
    c: Context,
    var articleType: String? = null,
    var articleData: KBArticleEntity? = null,
    articleLocale: String = KBPreferenceHelper.getInstance().resolveLanguage(c),
    var canHideSideMenu: Boolean = false,
    var onArticleClicked: () -> Unit = {},
    var onArticlesLoaded: ((isReadMore: Boolean) -> Unit)? = null,
) : ArticleListBinderBase(c, articleLocale) {

    // "-1" means no category; initialize and getZPlatformListData both test for this exact value.
    private var categoryId: String = "-1"
    // Set when any bundle argument picks a specific list; it switches to the 50 item limit and
    // shows the top navigation bar.
    private var isFullList: Boolean = false
    private var searchCategory: String? = null

    // Page size, passed only to getArticlesWithSortBy: 5 for the embedded list, raised to 50 when
    // isFullList is set.
    private var limit: Int = 5

    // True only when the last reply reported more results and was not an interim loading reply;
    // load more requests are dropped while it is false.
    private var isLoadMoreAvailable: Boolean = false

    // Article rows get the title, a file icon and the show more label, while a row whose data is a
    // String gets only the show more label.
    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val actualData = data.data
        if (actualData is KBArticleEntity) {
            items.forEach { item ->
                when (item.key) {
                    "zparticledescription" -> item.setData(actualData.title)
                    "zparticleicon" -> item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file)
                    )

                    "zpShowMoreLabel" -> item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_show_more
                        )
                    )
                }

            }
        } else if (actualData is String) {
            items.find { it.key == "zpShowMoreLabel" }
                ?.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
        }
        return items
    }

    // Keeps every other parameter at its default, so the list starts with no articleType, no
    // articleData and canHideSideMenu false.
    constructor (context: Context) : this(context, canHideSideMenu = false)

    override fun initialize(
        bundle: Bundle?, onSuccess: () -> Unit,
        onFail: (uiStateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_articles
        // After a locale change, the no data message names the language of the newly resolved
        // locale.
        if (isLocaleChanged) {
            //Set locale, description and img for locale changed error cells
            articleLocale = KBPreferenceHelper.getInstance().resolveLanguage(c)
            noDataErrorImg = R.drawable.zdp_ic_lang_error
            noDataErrorImgDark = R.drawable.zdp_ic_lang_error_night
            noDataErrorDescRes = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Helpcenter_articles_not_available_for_lang,
                zdpCommonUtil.getLanguageFromLocale(articleLocale)
            )
        } else {
            //No data error img and desc
            noDataErrorDescRes = ""
            noDataErrorImg = R.drawable.zdp_ic_no_article
            noDataErrorImgDark = R.drawable.zdp_ic_no_article_night
        }
        // onSuccess is called only after the no data header, image and description are set, so
        // they are in place before any list state is shown.
        onSuccess()

        // 1 marks the first page, and checkAndRenderList clears the cache when it sees this value.
        fromIdx = 1

        //Title can be passed via args for modification
        if (savedInstanceBundle == null) {
            val defaultTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
            screenTitle = defaultTitle
            //categoryId via args passed for modification
            bundle?.getString("categoryId")?.let {
                categoryId = it
                isFullList = true
            }
            bundle?.getString("kbSearchCategoryId")?.let {
                this.searchCategory = it
                isFullList = true
            }
            //articleType via args for modification
            bundle?.getString("listType")?.let {
                articleType = it
                isFullList = true
            }
            //Title can be passed via args for modification
            bundle?.getString("categoryName", screenTitle)?.let {
                screenTitle = it
            }
            bundle?.getString("selectedTag")?.let {
                selectedTag = it
                isFullList = true
            }
        }

        // In a full list, the floating header is rendered only for a tag, and bindItems fills it.
        if (isFullList) {
            //toolbar can be shown //by default its false
            limit = 50
            listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            if (selectedTag != null) {
                listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader)
            }
        }

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)

        // Results sent under KB_ID reach onResultData, which applies a new search string.
        if (isSearchEnabled) {
            navHandler?.subscribeForResult(ZDPCommonConstants.KB_ID)
        }
        val catId = if (categoryId == "-1") null else categoryId
        if (catId != null) {
            setSearchCategory(catId, catId)
        }
    }

    // isTrue means more results exist and isLoading marks an interim reply. For example, with
    // fromIdx 1, a final reply of 5 items moves fromIdx to 6, while an interim reply leaves it at
    // 1.
    private fun checkAndRenderList(
        items: List<KBArticleEntity>,
        isTrue: Boolean,
        isLoading: Boolean,
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiStateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // The first item's rootCategoryId goes to setSearchCategory together with categoryId.
        if (items.isNotEmpty()) {
            setSearchCategory(items[0].rootCategoryId, categoryId)
        }
        val result = ArrayList<ZPlatformContentPatternData>()
        isLoadMoreAvailable = isTrue && !isLoading

        items.forEach {
            val key = it.id
            result.add(ZPlatformContentPatternData(key, it))
        }

        // Previous and next lists end either with a show more row when more exist, or with the
        // last article restyled as lastArticlePattern.
        if (articleType == "prevNextArticles") {
            if (isTrue) {
                result.add(
                    ZPlatformContentPatternData(
                        "", "",
                        "zpShowMorePattern"
                    )
                )
            } else {
                result.last().patternKey = "lastArticlePattern"
            }
        }

        // The first page replaces the cache and later pages append to it.
        if (fromIdx == 1) {
            currentListData.clear()
        }
        currentListData.addAll(result)
        if (!isLoading) {
            fromIdx += items.size
        }
        // onArticlesLoaded gets true when this reply held 5 or more items. An empty final reply
        // reports no data as code 104, and an empty interim reply reports nothing.
        if (result.isNotEmpty()) {
            this.listHasData = true
            onListSuccess.invoke(result)
            onArticlesLoaded?.invoke(items.size >= 5)
        } else if (!isLoading) {
            onFail.invokeOnFail(ZDPortalException(104, "No data"))
        }

        // Runs on every reply, so load more turns off as soon as a reply reports no further
        // results.
        uiHandler?.enableLoadMore(isLoadMoreAvailable)
    }

    // The header shows the selected tag and is hidden when there is no tag or it is empty.
    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val tagHeaderView = items.find { it.key == "zpTagHeader" }
        tagHeaderView?.apply {
            this.setData(
                deskCommonUtil.getString(context, R.string.DeskPortal_Label_tags_header, selectedTag)
            )
            this.isHide = selectedTag.isNullOrEmpty()
        }
        return items
    }


    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Recomputed on every action, and it becomes null when the data is not an article.
        selectedArticle = (data as? ZPlatformContentPatternData)?.data as? KBArticleEntity
        when (actionKey) {
            "openArticleDetail" -> {
                onArticleClicked.invoke()
                triggerAnEvent(
                    ZDeskEvents.ScreenName.KB_ARTICLE_LIST, ZDeskEvents.Event.CLICK,
                    ZDeskEvents.SourceOfTheEvent.ARTICLES_LIST, ZDeskEvents.ActionName.KB_ARTICLE_CLICK,
                    selectedArticle?.id, selectedArticle?.title
                )
                navHandler?.startNavigation(
                    ZPlatformNavigationData.Builder()
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    // The show more bundle carries articleData's category id and the current title, and initialize
    // treats a passed categoryId as a full list.
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)

        when (actionKey) {
            "zpShowMoreActionClicked" -> {
                bundle.putBoolean("isHideSideMenu", isHideSideMenu)
                bundle.putString("categoryId", articleData?.categoryId)
                bundle.putString("categoryName", screenTitle)
            }
        }

        return bundle
    }

    // Matches the 50 item limit used by full lists.
    override fun getLoadMoreOffset(): Int {
        return 50
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiStateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        searchStr: String?,
        isLoadMore: Boolean
    ) {
        // A plain refresh reuses cached rows without a repository call, which is why onResultData
        // clears the cache for a new search.
        if (!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
            return
        }

        // Load more does nothing once the last reply said no more results exist or was interim.
        if (isLoadMore && !isLoadMoreAvailable) {
            return
        }

        this.listHasData = false

        val successCallback = { items: List<KBArticleEntity>, isTrue: Boolean, isLoading: Boolean ->
            checkAndRenderList(items, isTrue, isLoading, onListSuccess, onFail)
        }

        // Error 101 with rows already shown sends the placeholder flag. A failure on a later page
        // keeps the rows and only turns off load more. Any other failure empties the cache and
        // reports the error.
        val failCallback: (e: ZDPortalException?) -> Unit = { e: ZDPortalException? ->
            handleListError(onFail, e)
            //ShowPlaceholder case
            if (currentListData.isNotEmpty() && e?.errorCode == 101) {
                onFail.invokeOnFail(e, true)
            } else if (currentListData.isNotEmpty() && fromIdx != 1) {
                uiHandler?.enableLoadMore(false)
            } else {
                currentListData.clear()
                onFail.invokeOnFail(e)
            }
        }

        // Checks go in this order: articleType, then tag, then category, then search.
        when (articleType) {
            "prevNextArticles" -> {
                articleData?.categoryName?.let { screenTitle = it }
                // Side menu hiding is copied from the constructor flag only for previous and next
                // lists.
                isHideSideMenu = canHideSideMenu
                kbRepository.getPrevNextArticles(articleData, successCallback, failCallback)
            }

            "popularArticles", "recentArticles" -> {
                // articleType is non-null here because it matched one of the two strings.
                kbRepository.getArticlesWithSortBy(
                    categoryId, fromIdx, limit, articleType!!,
                    successCallback, failCallback
                )
            }

            else -> {
                if (selectedTag != null) {
                    kbRepository.getArticlesByTags(categoryId, selectedTag!!, fromIdx, successCallback, failCallback)
                } else if (categoryId != "-1") {
                    kbRepository.getArticles(categoryId, fromIdx, successCallback, failCallback)
                } else {
                    // A null or blank search string shows the start search prompt as a no data
                    // state, with no repository call.
                    val query = searchString?.takeIf { it.isNotBlank() }
                    query?.let {
                        // Search mode swaps the no data visuals for the no matching results ones
                        // before the request is made.
                        noDataErrorImg = R.drawable.zdp_ic_error_search
                        noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                        noDataErrorDescRes = ""
                        val searchCallback = { items: List<KBArticleEntity>, isTrue: Boolean, isLoading: Boolean, searchedString: String? ->
                            // Results of an outdated search string are ignored
                            if (searchString == searchedString) {
                                checkAndRenderList(items, isTrue, isLoading, onListSuccess, onFail)
                            }
                        }
                        kbRepository.searchArticles(query, fromIdx, searchCategory, searchCallback, failCallback)
                    } ?: run {
                        noDataErrorImg = R.drawable.zdp_ic_start_search
                        noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
                        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
                        onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
                    }
                }
            }
        }
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        if (requestKey == ZDPCommonConstants.KB_ID) {
            val searchString = bundle?.getString("searchString")
            // Only a changed search string resets paging and clears the cache and the rows shown,
            // so the refresh below reaches the repository and no row of the last search stays.
            if (searchString != this.searchString) {
                // Resetting fromIdx to 1 makes the next reply replace the cache instead of
                // appending to it.
                this.fromIdx = 1
                this.searchString = searchString
                currentListData.clear()
                uiHandler?.clearData()
                uiHandler?.refresh()
            }
        }
    }
}
