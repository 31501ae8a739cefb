package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDeskEvents.ActionName
import com.zoho.desk.asap.common.utils.ZDeskEvents.Event
import com.zoho.desk.asap.common.utils.ZDeskEvents.ScreenName
import com.zoho.desk.asap.common.utils.ZDeskEvents.SourceOfTheEvent
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.asap.kb.repositorys.KBAPIRepo
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Lists knowledge-base categories, either the root categories or the subcategories of categoryId,
 * and at subcategory level appends popular and recent article sections below them; it works with
 * the base binder's fromIdx, currentListData and listHasData.
 */
internal class CategoriesListBinder(c: Context) : ArticleListBaseBinder(c) {

    /**
     * Every category and article fetch in this binder goes through this one repository instance.
     */
    private val kbRepository: KBAPIRepo = KBAPIRepo.getInstance(c)
    /**
     * Null means the root category list is shown. It is set from the bundle or from the category
     * that a permalink resolves to, and getBundle passes it to child screens as parentCategoryId.
     */
    private var categoryId: String? = null
    private var categoryPermaLink: String? = null
    private var parentCategoryId: String? = null
    private var sectionsCount = 0
    private var selectedCategory: KBCategoryEntitiy? = null
    /**
     * Holds the "more" flag from the last category response, and checkAndFetchCategories uses it
     * to decide whether a refresh fetches again.
     */
    private var isLoadMoreAvailable = false
    private var parentCategName = ""
    /**
     * Holds the uniqueId of the tapped show-more row ("popularArticles" or "recentArticles"),
     * which getBundle sends as listType.
     */
    private var currentList: String? = null
    /**
     * Holds the cached popular section rows (header, articles and an optional show-more row).
     * While either section list is non-empty, checkAndFetchSubList inserts the cache and does not
     * refetch.
     */
    private val popularArticlesData = ArrayList<ZPlatformContentPatternData>()
    private val recentArticlesData = ArrayList<ZPlatformContentPatternData>()
    /**
     * When set, checkAndFetchCategories loads this root category before the current level.
     */
    private var rootCategId: String? = null

    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit, listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_categories
        // After a locale change, the language-specific error image and message are used, and the
        // cached sections are cleared so that they are fetched again.
        if(isLocaleChanged){
            noDataErrorImg = R.drawable.zdp_ic_lang_error
            noDataErrorImgDark = R.drawable.zdp_ic_lang_error_night
            val deskCommonUtil = deskCommonUtil
            val context = context
            val errorMsg = deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_categories_not_available_for_lang, zdpCommonUtil.getLanguageFromLocale(latestLocale))
            noDataErrorDescRes = errorMsg
            popularArticlesData.clear()
            recentArticlesData.clear()
            listHasData = false
            // The bundle is parsed further down, so these fields are non-null here only if an
            // earlier initialize call on this instance set them.
            if(categoryPermaLink == null && parentCategoryId != null) {
                this.rootCategId = DeskKBDatabase.getInstance(context).deskKBDAO().getRootCategoryId(categoryId)
            }
            screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
        } else{
            noDataErrorDescRes = ""
        }

        // Bundle arguments are read only when there is no saved instance state.
        if (savedInstanceBundle == null) {
            bundle?.getString("kbPermaLink")?.let {
                categoryPermaLink = it
                triggerAnEvent(
                    ScreenName.KB_SUB_CATEGORIES,
                    Event.LAUNCH,
                    SourceOfTheEvent.KB_LAUNCH_WITH_PERMA_LINK,
                    null,
                    null,
                    it
                )
            }
            bundle?.getString("categoryId")?.let { categoryId = it }
            bundle?.getString("parentCategoryId")?.let { parentCategoryId = it }
            // Defaults to 0 when the key is absent.
            sectionsCount = bundle?.getInt("sectionsCount", 0)!!
            // The help-center title is the default that getString falls back to when the bundle
            // has no categoryName. An empty name also yields that title in screenTitle.
            parentCategName =
                deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
            parentCategName =
                bundle?.getString("categoryName", parentCategName)!!
            screenTitle = if (TextUtils.isEmpty(parentCategName))
                deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
            else
                parentCategName
        }

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Loads one page of categories, renders it, and then triggers the article sections. Calls that
     * are not refreshes always fetch. A refresh fetches only when the last response reported more
     * data; for example, isRefresh=true after more=false does nothing and never calls onSuccess.
     */
    private fun checkAndFetchCategories(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        isRefresh: Boolean
    ) {
        if ((!isRefresh || isLoadMoreAvailable)) {
            // The callback receives the categories, whether they came from cache, and whether more
            // pages exist.
            val onCategoriesFetched: (List<KBCategoryEntitiy>, Boolean, Boolean) -> Unit = onCategoriesFetched@{ kbCategoriesFromApi, isCach, more ->
                val listRootCategId = kbCategoriesFromApi[0].rootCategId
                setSearchCategory(listRootCategId ?: categoryId, categoryId)
                // At root level with exactly one category, the screen hands off straight to that
                // category. checkAndPassOn returns false after a locale change, so the list is
                // then rendered normally.
                if (kbCategoriesFromApi.size == 1 && categoryId == null
                    && checkAndPassOn(kbCategoriesFromApi[0].sectionsCount.toInt(), kbCategoriesFromApi[0].id)) {
                        selectedCategory = kbCategoriesFromApi[0]
                        // The auto-navigate event fires only for a network result of a single-page
                        // response.
                        if(!isCach && !more) {
                            triggerAnEvent(
                                ScreenName.KB_CATEGORIES,
                                Event.AUTO_NAVIGATE,
                                SourceOfTheEvent.KB_CATEGORIES_LIST,
                                ActionName.KB_CATEGORY_CLICK,
                                selectedCategory?.id,
                                selectedCategory?.translatedName
                            )
                        }
                        // An empty list completes the load callback while navigation replaces this
                        // screen.
                        onSuccess(ArrayList())
                    return@onCategoriesFetched
                }

                showHideToolbarProgress(isCach)
                val asSubCategDataList = ArrayList<ZPlatformContentPatternData>().apply {
                    // fromIdx == 1 means the first page, so previously shown rows are dropped
                    // before the new page is appended.
                    if(fromIdx == 1){
                        currentListData.clear()
                    }
                    kbCategoriesFromApi.forEach {
                        add(ZPlatformContentPatternData(it.id, it))
                    }
                }
                // Only network results with more pages advance the offset, by the page size of 50;
                // for example, fromIdx 1 becomes 51.
                if(!isCach && more){
                    fromIdx += 50
                }
                isLoadMoreAvailable = more

                currentListData.apply { addAll(asSubCategDataList) }
                listHasData = true
                onSuccess(asSubCategDataList)
                uiHandler?.enableLoadMore(more)
                // Article sections are requested only after a network result, not after a cached
                // one.
                if(!isCach){
                    checkAndFetchSubList()
                }
            }
            val onFetchFailed: (ZDPortalException) -> Unit = {
                handleListError(onFail, it)
            }

            // With a known root category, load the root first and then the current level
            rootCategId?.let { rootCategoryId ->
                kbRepository.getCategories(rootCategoryId, true, { _, _, _ ->
                    kbRepository.getCategories(categoryId ?: rootCategoryId, categoryPermaLink == null && parentCategoryId == null, onCategoriesFetched, onFetchFailed)
                }, onFetchFailed)
            } ?: categoryId?.let {
                // Runs when no root id is known. A known categoryId loads its subcategories; with
                // no categoryId, root categories are paged from fromIdx.
                kbRepository.getCategories(it, categoryPermaLink == null && parentCategoryId == null, onCategoriesFetched, onFetchFailed)
            } ?: kbRepository.getRootCategories(fromIdx, onCategoriesFetched, onFetchFailed)
        }
    }

    /**
     * Does nothing at root level. Otherwise it fetches both sections in parallel when neither is
     * cached and inserts them once both requests have finished; if either is cached, it inserts
     * immediately.
     */
    private fun checkAndFetchSubList(){
        categoryId?.let {
            if(popularArticlesData.isEmpty() && recentArticlesData.isEmpty()){
                val dispatcherGroup = ASAPDispatcherGroup()
                fetchPopularArticles(dispatcherGroup)
                fetchRecentArticles(dispatcherGroup)
                // Each fetch enters the group once and leaves on success, on failure or when data
                // is already present, so this callback runs after both fetches have settled.
                dispatcherGroup.notify {
                    checkAndInsertSubList()
                }
            } else{
                checkAndInsertSubList()
            }
        }
    }

    /**
     * Appends each non-empty section below the category rows, popular before recent.
     */
    private fun checkAndInsertSubList() {
        if(popularArticlesData.isNullOrEmpty().not()){
            uiHandler?.insertData(popularArticlesData)
        }
        if(recentArticlesData.isNullOrEmpty().not()){
            uiHandler?.insertData(recentArticlesData)
        }
    }

    /**
     * Returns true after starting a navigation that finishes this screen, and false with no
     * navigation after a locale change. A category with 0 sections goes to the article list; any
     * other count goes to the subcategory list.
     */
    private fun checkAndPassOn(sectionCount: Int, id: String): Boolean {
        if(isLocaleChanged.not()) {
            navHandler?.startNavigation(
                ZPlatformNavigationData().passOn()
                    .passData(Bundle().apply { putString("categoryId", id) })
                    .setNavigationKey(if (sectionCount == 0) "kbArticleListScreen" else "kbSubCategoryListScreen")
                    .finishCurrentScreen()
                    .build()
            )
        } else {
            return false
        }
        return true
    }

    /**
     * Enters the group before the request so the group waits for it. It requests 5 articles sorted
     * as "popularArticles" and builds the header row with id "1", whose data is a string;
     * bindListItem renders string data as a header or show-more label.
     */
    private fun fetchPopularArticles(dispatcherGroup :ASAPDispatcherGroup){
        dispatcherGroup.enter()
        if (popularArticlesData.isEmpty()) {
            kbRepository.getArticlesWithSortBy(categoryId, fromIdx, 5, "popularArticles",
                { kbCategoryDetailsFromApi, loadMore, _ ->
                    popularArticlesData.clear()
                    popularArticlesData.add(
                        ZPlatformContentPatternData(
                            "1" ,
                            deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_articles_popular_articles),
                            "zpSectionHeaderPattern"
                        )
                    )

                    // Passing loadMore lets getAsDataList give the last article the shadow pattern
                    // only when no show-more row follows it.
                    popularArticlesData.addAll(getAsDataList(kbCategoryDetailsFromApi, loadMore))

                    // The show-more row's uniqueId "popularArticles" becomes currentList when it
                    // is tapped.
                    if(loadMore){
                        popularArticlesData.add(
                            ZPlatformContentPatternData(
                                "popularArticles",
                                deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more),
                                "zpShowMorePattern"
                            )
                        )
                    }
                    // Leaves the group only after the section rows are complete, so
                    // checkAndInsertSubList sees the full list.
                    dispatcherGroup.leave()
                }, GroupLeaveOnFailure(dispatcherGroup))
        } else {
            dispatcherGroup.leave()
        }
    }

    /**
     * Mirrors fetchPopularArticles for the "recentArticles" sort, with header id "0" and its own
     * failure callback.
     */
    private fun fetchRecentArticles(dispatcherGroup :ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        if (recentArticlesData.isEmpty()) {
            kbRepository.getArticlesWithSortBy(categoryId, fromIdx, 5, "recentArticles",
                { kbCategoryDetailsFromApi, loadMore, _ ->
                    recentArticlesData.clear()
                    recentArticlesData.add(
                        ZPlatformContentPatternData(
                            "0",
                            deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_articles_recent_articles),
                            "zpSectionHeaderPattern"
                        )
                    )
                    recentArticlesData.addAll(getAsDataList(kbCategoryDetailsFromApi, loadMore))

                    if(loadMore){
                        recentArticlesData.add(
                            ZPlatformContentPatternData(
                                "recentArticles",
                                deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more),
                                "zpShowMorePattern"
                            )
                        )
                    }
                    
                    dispatcherGroup.leave()
                }, GroupLeaveOnError(dispatcherGroup))

        } else {
            dispatcherGroup.leave()
        }
    }

    /**
     * Wraps articles as list rows. Only the last article, and only when loadMore is false, gets
     * "zpArticleWithShadowPattern"; for example, with 3 articles and loadMore false, indices 0 and
     * 1 are plain and index 2 has the shadow, while with loadMore true all three are plain.
     */
    private fun getAsDataList(kbArray: List<KBArticleEntity>, loadMore: Boolean): ArrayList<ZPlatformContentPatternData> {
        val asDataList = ArrayList<ZPlatformContentPatternData>()
        kbArray.forEachIndexed { i,article ->
            asDataList.add(
                ZPlatformContentPatternData(
                    article.id,
                    article,
                    if ((i == kbArray.size - 1 && !loadMore).not())"zpArticlePattern" else "zpArticleWithShadowPattern"
                )
            )
        }
        return asDataList
    }

    /**
     * Chooses the binding by data type: a String is a section header or show-more label, a
     * KBArticleEntity is an article row, and anything else is bound as a category, possibly null.
     */
    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val kbCategory = data.data as?  KBCategoryEntitiy
        val kbArticle = data.data as? KBArticleEntity
        // This local shadows the field and holds a row's label text, not an id.
        val categoryId = data.data as? String

        if(categoryId != null){
            items.forEach {
                when (it.key) {
                    "zpSectionHeaderTitle","zpShowMoreLabel"-> it.setData(categoryId)
                }
            }
            return items
        }

        if(kbArticle == null){
            items.forEach {
                when (it.key) {
                    "zpCategoryTitle", "zparticledescription" -> {
                        it.setData(kbCategory?.translatedName)
                    }

                    "zpcategoryimage","zpCategoryIcon" -> {
                        // The field (not the local) is checked here. Subcategory rows show a
                        // folder drawable, while root rows show placeholder text derived from the
                        // name; both pass the logo URL.
                        if(this@CategoriesListBinder.categoryId != null){
                            it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_folder), imageUrl = kbCategory?.logoUrl)
                        } else{
                            it.setImageData(placeHolderData = deskCommonUtil.getPlaceHolderText(kbCategory?.translatedName), imageUrl = kbCategory?.logoUrl)
                        }
                    }
                    "zpCategoryDescription" -> {
                        val catDesc = kbCategory?.description
                        // An empty or null description falls back to the translated name.
                        if(catDesc.isNullOrEmpty().not()){
                            it.setData(catDesc)
                        } else {
                            it.setData(kbCategory?.translatedName)
                        }

                    }
                    "zpArticleCount" -> {
                        it.setData(deskCommonUtil.getFormattedCount(kbCategory?.articlesCount))
                        // Hidden when the count is missing or not positive.
                        it.setHide((kbCategory?.articlesCount?.toInt() ?: 0) <= 0)
                    }
                    "zpArticleTitle" -> {
                        it.setData(deskCommonUtil.getString(context,R.string.DeskPortal_Helpcenter_articles_subheading))
                        it.setHide((kbCategory?.articlesCount?.toInt() ?: 0) <= 0)
                    }
                    "zpSectionsCount" -> {
                        it.setData(deskCommonUtil.getFormattedCount(kbCategory?.sectionsCount))
                        it.setHide((kbCategory?.sectionsCount?.toInt() ?: 0) <= 0)
                    }
                    "zpSectionsTitle" -> {
                        it.setData(deskCommonUtil.getString(context,R.string.DeskPortal_Helpcenter_categories_subheading))
                        it.setHide((kbCategory?.sectionsCount?.toInt() ?: 0) <= 0)
                    }
                    "zpShowMoreLabel" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
                }
            }
        } else{
            items.forEach {
                when (it.key) {
                    "zparticleicon" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file))
                    "zparticledescription" -> it.setData(kbArticle.title)
                }
            }
        }
        return items
    }
    /**
     * The article and search keys, and the show-more key, return early with their own data. Every
     * other key, and "openArticleDetail" when no article is selected, falls through to the
     * selected category's data.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            "passOnToArticles" -> {
                bundle.putString("categoryId", categoryId)
                return bundle
            }
            "openArticleDetail" -> {
                selectedArticle?.let {
                    bundle.putString("articleId", it.id)
                    bundle.putString("articleTitle", it.title)
                    return bundle
                }
            }
            "onLangChoserClick","zpsearch" -> {
                return bundle
            }
            "zpShowMoreActionClicked" -> {
                bundle.putString("listType", currentList)
                return bundle
            }
        }
        selectedCategory?.let {
            bundle.putString("categoryId", it.id)
            bundle.putString("sectionCount", it.sectionsCount)
            bundle.putString("categoryName", it.name)
            // A non-null translated name overrides the raw name put on the line above.
            it.translatedName?.let { name -> bundle.putString("categoryName", name) }
        }
        // Children receive the current level as their parent, which is null at root level.
        bundle.putString("parentCategoryId", categoryId)
        return bundle
    }

    /**
     * Does a full load on refresh or when nothing is cached, otherwise it replays currentListData
     * and re-adds the sections. A permalink is first resolved to a category: with sections, that
     * category's subcategories are listed; without sections, the screen hands off to its article
     * list.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        serachString: String?,
        isRefresh: Boolean
    ) {
        if (isRefresh || currentListData.isNullOrEmpty()) {
            categoryPermaLink?.let { categoryPerma ->
                kbRepository.getKBCategoryWithPermalink(categoryPerma,  { kbCategoryDetailsFromApi ->
                    categoryId = kbCategoryDetailsFromApi.id
                    if(kbCategoryDetailsFromApi.sectionsCount.toInt()>0)
                        checkAndFetchCategories(onListSuccess, onFail, isRefresh)
                    else kbCategoryDetailsFromApi.sectionsCount.toInt().let {
                        // This branch does not call onListSuccess; when the locale is unchanged,
                        // the navigation started by checkAndPassOn finishes this screen.
                        checkAndPassOn(it, kbCategoryDetailsFromApi.id)
                    }
                },{
                    invokeOnFail(onFail, it)
                })
            } ?: checkAndFetchCategories(onListSuccess, onFail, isRefresh)

        } else {
            onListSuccess.invoke(currentListData)
            checkAndFetchSubList()
        }
    }

    /**
     * Root-level paging uses the fixed 50 that matches the fromIdx step in
     * checkAndFetchCategories, while subcategory lists use the base value.
     */
    override fun getLoadMoreOffset(): Int {
        return if(categoryId != null){
            super.getLoadMoreOffset()
        } else{
            50
        }
    }

    override fun doPerform(actionKey: String, zpData: ZPlatformPatternData?) {
        super.doPerform(actionKey, zpData)
        // The tapped category is recorded before branching so that getBundle, called during
        // navigation, can read it; for non-category rows it becomes null.
        selectedCategory = (zpData as? ZPlatformContentPatternData)?.data as? KBCategoryEntitiy
        when (actionKey) {
            "subcategory", "openCategory" -> {
                // This local shadows the field. It stays 0 when zpData is not a content row, which
                // leads to the article list; it becomes null when the row holds no category, and
                // then neither the event nor the navigation happens.
                var sectionsCount : Int? = 0

                var screenName = ScreenName.KB_CATEGORIES
                var sourceOfEvent = SourceOfTheEvent.KB_CATEGORIES_LIST
                var actionName = ActionName.KB_CATEGORY_CLICK

                (zpData as? ZPlatformContentPatternData)?.let {
                    selectedCategory = it.data as? KBCategoryEntitiy
                    val articlesCount = selectedCategory?.articlesCount?.toInt()
                    sectionsCount = selectedCategory?.sectionsCount?.toInt()
                }

                // Taps below root level are reported as sub-category clicks.
                if (this.categoryId != null) {
                    screenName = ScreenName.KB_SUB_CATEGORIES
                    sourceOfEvent = SourceOfTheEvent.KB_SUB_CATEGORIES_LIST
                    actionName = ActionName.KB_SUB_CATEGORY_CLICK
                }

                sectionsCount?.let {
                    triggerAnEvent(screenName, Event.CLICK, sourceOfEvent, actionName, selectedCategory?.id, selectedCategory?.translatedName )
                    // Unlike checkAndPassOn, add() keeps this screen on the stack; a positive
                    // section count opens the subcategory list, otherwise the article list opens.
                    navHandler?.startNavigation(ZPlatformNavigationData().add().setNavigationKey(if (it > 0) "kbSubCategoryListScreen" else "kbArticleListScreen").passData(getBundle(actionKey)).build())
                }
            }

            "zpShowMoreActionClicked" -> {
                // Must be set before getBundle runs so that listType carries the tapped section.
                currentList = zpData?.uniqueId

                navHandler?.startNavigation(ZPlatformNavigationData().add().setNavigationKey("kbArticleListScreen").passData(getBundle(actionKey)).build())
            }

            "openArticleDetail" -> {
                selectedArticle = (zpData as? ZPlatformContentPatternData)?.data as? KBArticleEntity
                navHandler?.startNavigation(ZPlatformNavigationData().add().setNavigationKey("kbArticleDetailScreen").passData(getBundle(actionKey)).build())
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // Refreshing the list UI makes it request its data again through getZPlatformListData.
        uiHandler?.refresh()
    }

    /**
     * Leaves the group when the popular fetch fails, so notify still fires and the other section
     * can be inserted.
     */
    private class GroupLeaveOnFailure(private val dispatcherGroup: ASAPDispatcherGroup) : Function1<ZDPortalException, Unit> {
        override fun invoke(p1: ZDPortalException) : Unit {
            dispatcherGroup.leave()
        }
    }

    /**
     * Leaves the group when the recent fetch fails, with the same effect on notify.
     */
    private class GroupLeaveOnError(private val dispatcherGroup: ASAPDispatcherGroup) : Function1<ZDPortalException, Unit> {
        override fun invoke(p1: ZDPortalException) : Unit {
            dispatcherGroup.leave()
        }
    }
}
