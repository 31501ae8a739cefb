/*
 * Fetches knowledge-base categories and articles from the portal API and keeps a local copy in
 * DeskKBDatabase, with the locale from KBPreferenceHelper.resolveLanguage used for queries and
 * stored reads. Results go out through onSuccess/onFailure lambdas. Category lists and first
 * article pages can answer twice: stored data first, then the portal's data once it arrives.
 * Portal responses become entities by a JSON round trip through gsonObj, and the callback classes
 * share this repo's gsonObj and kbDatabase. Category trees are reconciled with stored rows in
 * saveCategories, and five-item recent and popular lists are also kept in KBPreferenceHelper's
 * in-memory caches.
 */
package com.zoho.desk.asap.kb.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.api.response.KBCategoriesList
import com.zoho.desk.asap.api.response.KBCategory
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.entities.KBAttachmentEntity
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper

class KBAPIRepo(val context: Context) {


    val kbDatabase: DeskKBDatabase = DeskKBDatabase.getInstance(context)
    private val prefUtil = ZohoDeskPrefUtil.getInstance(context)
    /**
     * Shared with the callback classes, which convert portal responses through it.
     */
    val gsonObj = Gson()

    companion object {
        private var instance: KBAPIRepo? = null

        // Creates the shared instance on the first call. The context passed first is kept for all
        // later callers of the same application.
        fun getInstance(context: Context): KBAPIRepo {
            // A new repo replaces the held one when the caller's application context differs from
            // the held one's. Any context of the same application reuses it.
            if (instance == null || instance?.context?.applicationContext != context.applicationContext) {
                instance = KBAPIRepo(context)
            }
            return instance!!
        }

    }

    fun getArticlesWithSortBy(
        categoryId: String?,
        from: Int,
        limit: Int,
        sortBy: String,
        onSuccess: (List<KBArticleEntity>, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit
    ) {

        // Only "popularArticles" sorts by like count; every other value, including
        // "recentArticles", uses the created-time key.
        val sortKey : String = if (sortBy == "popularArticles") "-likeCount" else "-createdTime"

        // Five-item recent/popular lists are served from the in-memory cache when available
        if (limit == 5) {
            if (sortBy == "recentArticles") {
                // A cached list is used only when it is non-empty. The return inside let skips the
                // network call, so the caller gets a single onSuccess with hasMore and
                // shouldClearOldData false.
                KBPreferenceHelper.getInstance().staleArticleCache[categoryId]
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        onSuccess(it, false, false)
                        return
                    }
            } else if (sortBy == "popularArticles") {
                KBPreferenceHelper.getInstance().articleCache[categoryId]
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        onSuccess(it, false, false)
                        return
                    }
            }
        }

        val queryParams = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", limit.toString())
            put("locale", KBPreferenceHelper.getInstance().resolveLanguage(context))
            put("sortBy", sortKey)
            put("includeChildCategoryArticles", "true")
            categoryId?.let { put("categoryId", it) }
        }

        ZDPortalKBAPI.getArticlesList(object : ZDPortalCallback.ArticlesCallback {

            override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
                // A null or empty page reaches the run branch and is reported as a 104 "No data"
                // failure.
                kbArticlesList.data?.takeIf { it.isNotEmpty() }?.let { fetchedData ->
                    val articles =
                        gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                            gsonObj.toJson(kbArticlesList.data),
                            object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
                        )
                    if (limit == 5) {
                        if (sortBy == "recentArticles") {
                            // The cache is written only for a non-null categoryId, so with a null
                            // categoryId this method never fills the entry it looks up, and each
                            // five-item request goes to the portal.
                            categoryId?.let {
                                KBPreferenceHelper.getInstance().staleArticleCache[categoryId] =
                                    articles
                            }
                        } else if (sortBy == "popularArticles") {
                            categoryId?.let {
                                KBPreferenceHelper.getInstance().articleCache[categoryId] =
                                    articles
                            }
                        }
                    }
                    // A five-item request never has more. Otherwise hasMore is true only for a
                    // full page, e.g. limit 50 with 50 results gives true and 37 gives false.
                    val hasMore = !(limit == 5 || articles.size != limit)
                    onSuccess(articles, hasMore, false)
                } ?: run {
                    onFailure(ZDPortalException(104, "No data"))
                }
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, queryParams)
    }

    /**
     * Delivers the stored categories under parentId in the resolved language, passing
     * fetchFromServer as hasMore, so hasMore is true when a portal refresh will follow. With
     * nothing stored it fails with 104 only when no fetch follows; otherwise it stays silent and
     * the network callback gives the answer.
     */
    private fun loadCachedCategories(
        parentId: String?,
        onSuccess: (cachedCategoryList: List<KBCategoryEntitiy>, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit,
        fetchFromServer: Boolean
    ) {

        // Main getting data from the local
        kbDatabase.deskKBDAO().getKBCategories(parentId, KBPreferenceHelper.getInstance()
            .resolveLanguage(context)).takeIf { it.isNotEmpty() }?.let {
            onSuccess(it, fetchFromServer, false)
        } ?: run {
            if (!fetchFromServer) {
                onFailure(ZDPortalException(104, "No data"))
            }
        }

    }

    /**
     * Writes portal categories into the store and reports the result. With fromAPI true, the list
     * is inserted as is and handed straight to onSuccess. With fromAPI false, it is reconciled
     * with the rows stored under parentId, and the method then reports what the store holds for
     * parentId in the resolved language. A null or empty list first clears the stored categories:
     * all of them when parentId is empty, else those under parentId. Every onSuccess here passes
     * fetchFromServer as shouldClearOldData.
     */
    internal fun saveCategories(
        parentId: String?,
        parentCategory: KBCategory?,
        kbCategoriesList: KBCategoriesList?,
        onSuccess: (cachedCategoryList: List<KBCategoryEntitiy>, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit,
        fromAPI: Boolean,
        fetchFromServer: Boolean
    ) {
        if (kbCategoriesList?.data.isNullOrEmpty().not()) {
            kbCategoriesList?.data?.let { data ->
                val categories = ArrayList<KBCategoryEntitiy>()
                // categories is passed in empty to flattenCategories and afterwards is the list
                // that every later step inserts, compares or reports.
                kbDatabase.flattenCategories(
                    parentId,
                    data,
                    categories,
                    0
                )
                if (fromAPI) {
                    kbDatabase.deskKBDAO().insertCategories(categories)
                } else {

                    // localCategories is read once, before any write, so both this delete list and
                    // the article cleanup further down compare against the rows as they were
                    // before this sync.
                    val localCategories: List<KBCategoryEntitiy> =
                        kbDatabase.deskKBDAO().getCategoriesByRoot(parentId)
                    val categoriesToDelete = ArrayList<KBCategoryEntitiy>()
                    // Collects stored categories whose id is missing from the portal list; a
                    // stored row with a null id never matches, so it is always marked. rootCategId
                    // is set to parentId inside the inner loop, which runs only when at least one
                    // stored category exists.
                    for (roomCategory in localCategories) {
                        var indexOfAPICategory = -1
                        for ((currentIndex, apiCategory) in categories.withIndex()) {
                            apiCategory.rootCategId = parentId
                            if (roomCategory.id != null && roomCategory.id == categories[currentIndex].id) {
                                indexOfAPICategory = currentIndex
                            }
                        }
                        if (indexOfAPICategory == -1) {
                            categoriesToDelete.add(roomCategory)
                        }
                    }
                    // With an empty or null parentId the rows are diffed. Missing rows are deleted
                    // and new ones inserted. Matches are updated after the stored rowId is copied
                    // onto the portal entity, so the update targets the existing row. Example:
                    // stored A,B and portal B,C deletes A, updates B and inserts C.
                    if (TextUtils.isEmpty(parentId)) {

                        val categoriesToInsert = ArrayList<KBCategoryEntitiy>()
                        val categoriesToUpdate = ArrayList<KBCategoryEntitiy>()
                        for (apiCategory in categories) {
                            var indexOfLocalCategory = -1
                            for ((currentIndex, localCategory) in localCategories.withIndex()) {
                                if (apiCategory.id != null && apiCategory.id == localCategories[currentIndex].id) {
                                    indexOfLocalCategory = currentIndex
                                }
                            }
                            if (indexOfLocalCategory != -1) {
                                apiCategory.rowId =
                                    localCategories[indexOfLocalCategory].rowId
                                categoriesToUpdate.add(apiCategory)
                            } else {
                                categoriesToInsert.add(apiCategory)
                            }
                        }
                        kbDatabase.deskKBDAO().deleteCategories(categoriesToDelete)
                        kbDatabase.deskKBDAO().insertCategories(categoriesToInsert)
                        kbDatabase.deskKBDAO().updateCategories(categoriesToUpdate)
                    } else {
                        // Under a parent, the stored children are replaced wholesale. If inserting
                        // them throws, the parent category is converted to an entity and inserted,
                        // then the children are inserted again. A second failure is ignored, and
                        // the children deleted above are not restored.
                        kbDatabase.deskKBDAO().deleteCategoriesByRoot(parentId)
                        try {
                            kbDatabase.deskKBDAO().insertCategories(categories)
                        } catch (exception: Exception) {
                            try {
                                parentCategory?.let {
                                    val parentCategoryToInsert =
                                        arrayListOf(
                                            kbDatabase.gson.fromJson(
                                                kbDatabase.gson.toJson(it),
                                                KBCategoryEntitiy::class.java
                                            )
                                        )
                                    kbDatabase.deskKBDAO().insertCategories(parentCategoryToInsert)
                                }
                                kbDatabase.deskKBDAO().insertCategories(categories)
                            } catch (ignored: Exception) {

                            }
                        }
                    }

                    // When parentId is set, articles of categories dropped from the portal list
                    // are deleted too, using the same id match as above but stopping at the first
                    // hit.
                    if (!TextUtils.isEmpty(parentId)) {
                        val categoriesToDelete = ArrayList<KBCategoryEntitiy>()
                        for (roomCategory in localCategories) {
                            var indexOfAPICategory = -1
                            for ((currentIndex, apiCategory) in categories.withIndex()) {
                                if (roomCategory.id != null && roomCategory.id == categories[currentIndex].id
                                ) {
                                    indexOfAPICategory = currentIndex
                                    break
                                }
                            }
                            if (indexOfAPICategory == -1) {
                                categoriesToDelete.add(roomCategory)
                            }
                        }
                        for (category in categoriesToDelete) {
                            kbDatabase.kbArticleDAO().deleteArticlesByCategory(category.id)
                        }
                    }
                }
                // fromAPI ends here with the portal list itself; otherwise control falls through
                // to reporting what the store now holds.
                if (fromAPI) {
                    onSuccess(categories, false, fetchFromServer)
                    return
                }
            }
        } else {
            if (TextUtils.isEmpty(parentId)) {
                kbDatabase.deskKBDAO().deleteAllCategories()
            } else {
                kbDatabase.deskKBDAO().deleteCategoriesByRoot(parentId)
            }
        }
        // When reached, the answer comes from the store in the resolved language, and an empty
        // read is a 104 failure.
        kbDatabase.deskKBDAO().getKBCategories(parentId, KBPreferenceHelper.getInstance()
            .resolveLanguage(context)).takeIf { it.isNotEmpty() }?.let {
            onSuccess(it, false, fetchFromServer)
        } ?: run {
            onFailure(ZDPortalException(104, "No data"))
        }
    }

    /**
     * Sends the stored categories under categoryId first. When fetchFromServer is set, it also
     * fetches the portal's tree, whose children go through saveCategories in reconcile mode.
     * onSuccess can therefore run twice: first with hasMore true, then with hasMore false. Without
     * fetchFromServer and with nothing stored, the caller gets a 104 failure and no request is
     * made.
     */
    fun getCategories(
        categoryId: String,
        fetchFromServer: Boolean,
        onSuccess: (cachedCategoryList: List<KBCategoryEntitiy>, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit,

        ) {
        // Serve the locally cached categories first
        loadCachedCategories(categoryId, onSuccess, onFailure, fetchFromServer)

        val categoriesCallback = object : ZDPortalCallback.KBCategoryCallback {
            override fun onKBCategoryDownloaded(kbCategory: KBCategory) {
                val kbCategories = KBCategoriesList()
                // Only the children are saved, under categoryId; kbCategory goes along as the
                // parent to insert if inserting the children throws.
                kbCategories.data = kbCategory.child
                saveCategories(
                    categoryId,
                    kbCategory,
                    kbCategories,
                    onSuccess,
                    onFailure,
                    false,
                    false
                )
            }

            override fun onException(exception: ZDPortalException) {
                // Any error code except 101 clears every table of the KB database, not only this
                // category, before the failure is forwarded.
                if (exception.errorCode != 101) {
                    kbDatabase.clearAllTables()
                }
                onFailure(exception)
            }

        }
        if (fetchFromServer) {

            val queryParams = HashMap<String, String>().apply {
                put("locale", KBPreferenceHelper.getInstance().resolveLanguage(context))
                put(
                    "include",
                    "sectionsCount,articlesCount,allArticleCount"
                )
                put("hasArticles", true.toString())
            }

            ZDPortalKBAPI.getKBCategoriesTree(categoriesCallback, categoryId, queryParams)
        }

    }

    /**
     * The root categories from index from: the stored list first (only for the first page), then
     * the portal's page of 50 (KBCategoriesDownloadCallback).
     */
    fun getRootCategories(
        from: Int,
        onSuccess: (cachedCategoryList: List<KBCategoryEntitiy>, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit
    ) {
        // For the first page, stored root categories (parentId null) go out first with hasMore
        // true. An empty store stays silent here because fetchFromServer is true.
        if (from == 1) {
            loadCachedCategories(null, onSuccess, onFailure, true)
        }
        val queryParams = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", "50")
            put("locale", KBPreferenceHelper.getInstance().resolveLanguage(context))
            put("include", "sectionsCount,articlesCount,allArticleCount")
        }
        // The failure lambda drops a null exception, so onFailure receives only non-null ones. The
        // last argument is 1 for the first page and 2 for later pages.
        ZDPortalKBAPI.getKBRootCategories(
            KBCategoriesDownloadCallback(this, onSuccess, { it?.let(onFailure) }, if (from == 1) 1 else 2),
            queryParams
        )
    }

    /** The category with this permalink, with its section and article counts. */
    fun getKBCategoryWithPermalink(
        permalink: String,
        onSuccess: (KBCategory) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit
    ) {
        val queryParams = HashMap<String, String>().apply {
            put("permalink", permalink)
            put("locale", KBPreferenceHelper.getInstance().resolveLanguage(context))
            put("include", "sectionsCount,articlesCount,allArticleCount")
        }
        // Nothing is stored; the KBCategory is passed on unchanged.
        ZDPortalKBAPI.getKBCategoryWithPermalink(object : ZDPortalCallback.KBCategoryCallback {
            override fun onKBCategoryDownloaded(kbCategory: KBCategory) {
                onSuccess(kbCategory)
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, queryParams)
    }

    /**
     * A category's articles from index from: for the first page the stored ones first (passed as
     * still loading), then the portal's page of 50, stored (GetArticlesCallback).
     */
    fun getArticles(
        categoryId: String,
        from: Int,
        onSuccess: (articles: List<KBArticleEntity>, hasMore: Boolean, isLoading: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException?) -> Unit
    ) {
        val locale = KBPreferenceHelper.getInstance().resolveLanguage(context)
        // On the first page, stored articles go out first with isLoading true. Later pages skip
        // the store read and wait for the portal.
        if (from == 1) {
            kbDatabase.kbArticleDAO().getArticlesByCategory(categoryId, locale).takeIf { it.isNotEmpty() }?.let {
                onSuccess(it, false, true)
            }
        }
        val queryParams = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", "50")
            put("locale", locale)
            put("categoryId", categoryId)
        }
        // GetArticlesCallback stores the page before reporting it. Here a null list becomes an
        // empty one, and its third flag is replaced by isLoading false.
        ZDPortalKBAPI.getArticlesList(GetArticlesCallback(this, from, categoryId, onFailure) { articles, hasMore, _ ->
            onSuccess(articles.orEmpty(), hasMore, false)
        }, queryParams)
    }

    /** The articles with the tag (in the category, unless it is "-1"), 50 from index from. */
    fun getArticlesByTags(
        categoryId: String,
        tag: String,
        from: Int,
        onSuccess: (articles: List<KBArticleEntity>, hasMore: Boolean, isLoading: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException?) -> Unit
    ) {
        val queryParams = HashMap<String, String>().apply {
            put("tag", tag)
            put("from", from.toString())
            put("limit", "50")
            put("locale", KBPreferenceHelper.getInstance().resolveLanguage(context))
            if (categoryId != "-1") {
                put("categoryId", categoryId)
            }
        }
        // GetArticlesByTagsCallback does not store the results; a null list becomes an empty one
        // here.
        ZDPortalKBAPI.searchArticlesByTag(GetArticlesByTagsCallback(this, onFailure) { articles, hasMore, _ ->
            onSuccess(articles.orEmpty(), hasMore, false)
        }, queryParams)
    }

    /** The articles matching query (in categoryId when given), 50 from index from; the query comes back with them. */
    fun searchArticles(
        query: String,
        from: Int,
        categoryId: String?,
        onSuccess: (articles: List<KBArticleEntity>, hasMore: Boolean, isLoading: Boolean, query: String?) -> Unit,
        onFailure: (zdPortalException: ZDPortalException?) -> Unit
    ) {
        val queryParams = HashMap<String, String>().apply {
            put("searchStr", query)
            put("from", from.toString())
            put("limit", "50")
            put("locale", KBPreferenceHelper.getInstance().resolveLanguage(context))
            categoryId?.let { put("categoryId", it) }
        }
        // SearchArticlesCallback stores the hits and hands back searched, the query it was built
        // with.
        ZDPortalKBAPI.searchArticles(SearchArticlesCallback(this, { articles, hasMore, _, searched ->
            onSuccess(articles.orEmpty(), hasMore, false, searched)
        }, query, onFailure), queryParams, false)
    }

    /** The articles before and after article in its category (PrevNextArticlesCallback). */
    fun getPrevNextArticles(
        article: KBArticleEntity?,
        onSuccess: (articles: List<KBArticleEntity>, hasMore: Boolean, isLoading: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException?) -> Unit
    ) {
        // A null article fails with 104 at once, and no portal request is made.
        if (article == null) {
            onFailure(ZDPortalException(104, "No data"))
            return
        }
        // The request uses the article's own locale, not the resolved KB language.
        ZDPortalKBAPI.getPrevNextArticles(PrevNextArticlesCallback(this, onFailure) { articles, hasMore, _ ->
            onSuccess(articles.orEmpty(), hasMore, false)
        }, article.id, article.locale, HashMap())
    }

    /**
     * An article by id (or permalink) in the current KB locale: the stored one when it has its
     * content, else the portal's, stored with the user's vote kept.
     */
    fun getArticleFromDBorAPI(
        id: String,
        isPermalink: Boolean,
        onSuccess: (KBArticleEntity) -> Unit,
        onFailure: (zdPortalException: ZDPortalException?) -> Unit
    ) {
        val locale = KBPreferenceHelper.getInstance().resolveLanguage(context)
        val stored = if (isPermalink) kbDatabase.kbArticleDAO().getArticleByPermalink(id, locale)
        else kbDatabase.kbArticleDAO().getArticle(id, locale)
        // Only a stored row with a non-null answer counts as complete. A row without one still
        // gives its likeOrDislike to the fetched copy below.
        if (stored?.answer != null) {
            onSuccess(stored)
            return
        }
        val callback = object : ZDPortalCallback.ArticleDetailsCallback {
            override fun onArticleDetailsDownloaded(article: KBArticle) {
                val entity = gsonObj.fromJson(gsonObj.toJson(article), KBArticleEntity::class.java)
                stored?.let { entity.likeOrDislike = it.likeOrDislike }
                // insertArticles runs before onSuccess, so a caller that reads the store in
                // onSuccess sees the new row.
                kbDatabase.kbArticleDAO().insertArticles(listOf(entity))
                onSuccess(entity)
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }
        // Permalink lookups send permalink and locale as query parameters, while id lookups pass
        // them as arguments.
        if (isPermalink) {
            ZDPortalKBAPI.getArticleDetailsWithPermalink(callback, hashMapOf("permalink" to id, "locale" to locale))
        } else {
            ZDPortalKBAPI.getArticleDetails(callback, id, locale, HashMap())
        }
    }

    /**
     * The article's attachments: the portal's, stored under the article and locale; when the
     * portal can't be reached, the stored ones. onEmpty when there are none.
     */
    fun getAttachments(
        articleId: String,
        locale: String,
        onSuccess: (ArrayList<ASAPAttachment>) -> Unit,
        onEmpty: () -> Unit
    ) {
        // key joins id and locale with an underscore, e.g. article 42 in locale en gives 42_en, so
        // each locale keeps its own attachment rows.
        val key = "${articleId}_$locale"
        val dao = kbDatabase.attachmentsDao()
        // The first lambda stores the portal's attachments before passing them on. The last reads
        // stored ones, converts them back to ASAPAttachment, and calls onEmpty when there are
        // none.
        ZDPortalKBAPI.getArticleAttachments(AttachmentsDownloadCallback({ attachments ->
            dao.insertAttachments(key, attachments.map { gsonObj.fromJson(gsonObj.toJson(it), KBAttachmentEntity::class.java) })
            onSuccess(attachments)
        }, this, key, {
            dao.getAttachments(key).takeIf { it.isNotEmpty() }?.let { stored ->
                onSuccess(ArrayList(stored.map { gsonObj.fromJson(gsonObj.toJson(it), ASAPAttachment::class.java) }))
            } ?: onEmpty()
        }), articleId, locale, HashMap())
    }

    /** A like (isLike) or dislike of the article; the stored article takes the vote (ArticleVoteUpdateCallback). */
    fun voteArticle(
        articleId: String,
        isLike: Boolean,
        locale: String,
        onSuccess: () -> Unit,
        onError: (ZDPortalException?) -> Unit
    ) {
        // One ArticleVoteUpdateCallback serves both like and dislike, built with articleId, isLike
        // and locale.
        val callback = ArticleVoteUpdateCallback(this, articleId, isLike, locale, onSuccess, onError)
        if (isLike) {
            ZDPortalKBAPI.likeArticle(callback, articleId, locale, HashMap())
        } else {
            ZDPortalKBAPI.dislikeArticle(callback, articleId, locale, HashMap())
        }
    }

    /** Articles related to the article, at most limit. */
    fun getRelatedArticles(
        articleId: String,
        locale: String,
        onSuccess: (KBArticlesList) -> Unit,
        onFailure: (ZDPortalException) -> Unit,
        limit: Int
    ) {
        // limit is sent as a string query parameter, and the list is passed on without conversion
        // or storage.
        ZDPortalKBAPI.getRelatedArticles(object : ZDPortalCallback.ArticlesCallback {
            override fun onArticlesDownloaded(articlesList: KBArticlesList) {
                onSuccess(articlesList)
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, articleId, locale, hashMapOf("limit" to limit.toString()))
    }

    /** Sends feedback (email, feedback text) on the article. */
    fun postArticleFeedback(
        onSuccess: () -> Unit,
        onFailure: (ZDPortalException) -> Unit,
        articleId: String,
        locale: String,
        feedback: HashMap<String, String>
    ) {
        // feedback is sent as given, and no local state changes.
        ZDPortalKBAPI.postArticleFeedback(object : ZDPortalCallback.ArticleFeedbackCallback {
            override fun onFeedbackPosted() {
                onSuccess()
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, articleId, locale, feedback, HashMap())
    }
}
