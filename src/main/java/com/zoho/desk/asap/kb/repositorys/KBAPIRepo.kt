package com.zoho.desk.asap.kb.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.api.response.KBCategoriesList
import com.zoho.desk.asap.api.response.KBCategory
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.asap.kb.utils.KBUtil

/**
 * Reads knowledge base articles and categories from the portal API and the local database. Results
 * arrive through onSuccess(list, hasMore, shouldClearOldData) or onFailure.
 */
class KBAPIRepo(val context: Context) {


    val kbDatabase: DeskKBDatabase = DeskKBDatabase.getInstance(context)
    private val prefUtil = ZohoDeskPrefUtil.getInstance(context)
    val gsonObj = Gson()

    companion object {
        private var instance: KBAPIRepo? = null

        // Creates the shared instance on the first call. The context passed first is kept for all
        // later callers.
        fun getInstance(context: Context): KBAPIRepo? {
            if (instance == null) {
                instance = KBAPIRepo(context)
            }
            return instance
        }

    }

    fun getArticlesWithSortBy(
        categoryId: String?,
        from: Int,
        limit: Int,
        sortBy: String,
        onSuccess: (List<KBArticleEntity>?, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit
    ) {

        // popularArticles maps to -likeCount. Any other sortBy, including recentArticles, maps to
        // -createdTime.
        val sortKey : String = if (sortBy == "popularArticles") "-likeCount" else "-createdTime"

        // Five-item recent/popular lists are served from the in-memory cache when available
        if (limit == 5) {
            // recentArticles reads staleArticleCache and popularArticles reads articleCache. An
            // empty cached list falls through to a network fetch.
            if (sortBy == "recentArticles") {
                KBUtil.getInstance().staleArticleCache[categoryId]
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        onSuccess(it, false, false)
                        // Non-local return through the inline let, so no request is sent on a
                        // cache hit.
                        return
                    }
            } else if (sortBy == "popularArticles") {
                KBUtil.getInstance().articleCache[categoryId]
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
            put("locale", KBUtil.getInstance().getLocaleToSend(context))
            put("sortBy", sortKey)
            put("includeChildCategoryArticles", "true")
            categoryId?.let { put("categoryId", it) }
        }

        ZDPortalKBAPI.getArticlesList(object : ZDPortalCallback.ArticlesCallback {

            override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
                // A null or empty page is reported as failure 104 "No data", not as an empty
                // success.
                kbArticlesList.data?.takeIf { it.isNotEmpty() }?.let { fetchedData ->
                    val articles =
                        gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                            gsonObj.toJson(kbArticlesList.data),
                            object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
                        )
                    if (limit == 5) {
                        if (sortBy == "recentArticles") {
                            // A list is only cached when categoryId is non-null, so five-item
                            // lists without a category are fetched on every call.
                            categoryId?.let {
                                KBUtil.getInstance().staleArticleCache[categoryId] =
                                    articles
                            }
                        } else if (sortBy == "popularArticles") {
                            categoryId?.let {
                                KBUtil.getInstance().articleCache[categoryId] =
                                    articles
                            }
                        }
                    }
                    // hasMore is false for five-item lists. Otherwise it is true only for a full
                    // page: limit 20 returning 20 gives true, and returning 13 gives false.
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
     * Emits the stored categories for parentId in the current locale, passing fetchFromServer as
     * hasMore. With nothing stored, it fails with 104 only when no server fetch will follow;
     * otherwise it stays silent and the server response answers.
     */
    private fun loadCachedCategories(
        parentId: String?,
        onSuccess: (cachedCategoryList: List<KBCategoryEntitiy>, hasMore: Boolean, shouldClearOldData: Boolean) -> Unit,
        onFailure: (zdPortalException: ZDPortalException) -> Unit,
        fetchFromServer: Boolean
    ) {

        // Main getting data from the local
        kbDatabase.deskKBDAO().getKBCategories(parentId, KBUtil.getInstance()
            .getLocaleToSend(context)).takeIf { it.isNotEmpty() }?.let {
            onSuccess(it, fetchFromServer, false)
        } ?: run {
            if (!fetchFromServer) {
                onFailure(ZDPortalException(104, "No data"))
            }
        }

    }

    /**
     * Stores a downloaded category list under parentId. With fromAPI, the flattened list is
     * inserted and returned directly. Otherwise it is reconciled with the stored rows, and the
     * caller gets a fresh read from the database.
     */
    private fun saveCategories(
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
                kbDatabase.flattenCategories(
                    parentId,
                    data,
                    categories,
                    0
                )
                if (fromAPI) {
                    kbDatabase.deskKBDAO().insertCategories(categories)
                } else {

                    // Local rows under this root whose id is absent from the response are
                    // collected for deletion.
                    val localCategories: List<KBCategoryEntitiy> =
                        kbDatabase.deskKBDAO().getCategoriesByRoot(parentId)
                    val categoriesToDelete = ArrayList<KBCategoryEntitiy>()
                    for (roomCategory in localCategories) {
                        var indexOfAPICategory = -1
                        for ((currentIndex, apiCategory) in categories.withIndex()) {
                            // rootCategId is assigned only inside this loop, so it is set only
                            // when at least one local row exists.
                            apiCategory.rootCategId = parentId
                            // There is no break here, so if ids repeat, the last match wins.
                            if (roomCategory.id != null && roomCategory.id == categories[currentIndex].id) {
                                indexOfAPICategory = currentIndex
                            }
                        }
                        if (indexOfAPICategory == -1) {
                            categoriesToDelete.add(roomCategory)
                        }
                    }
                    // At top level, rows are deleted, inserted and updated by diff, keeping
                    // existing rows in place.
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
                                // Carries over the stored rowId so the update refers to the
                                // existing row.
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
                        // At a child level, all rows under this root are replaced.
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

                    // At a child level, cached articles of categories that vanished from the
                    // response are removed as well.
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
                // fromAPI returns the flattened list as is, with fetchFromServer as
                // shouldClearOldData.
                if (fromAPI) {
                    onSuccess(categories, false, fetchFromServer)
                    return
                }
            }
        } else {
            // An empty or missing response clears stored categories: all of them at top level,
            // otherwise only those under parentId.
            if (TextUtils.isEmpty(parentId)) {
                kbDatabase.deskKBDAO().deleteAllCategories()
            } else {
                kbDatabase.deskKBDAO().deleteCategoriesByRoot(parentId)
            }
        }
        // The caller always receives the database view, filtered by locale. If nothing is stored,
        // it gets failure 104.
        kbDatabase.deskKBDAO().getKBCategories(parentId, KBUtil.getInstance()
            .getLocaleToSend(context)).takeIf { it.isNotEmpty() }?.let {
            onSuccess(it, false, fetchFromServer)
        } ?: run {
            onFailure(ZDPortalException(104, "No data"))
        }
    }

    /**
     * Answers from the database first. When fetchFromServer is set, it then fetches the tree and
     * answers again, so onSuccess can run twice.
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
                // The children of the fetched category become the list stored under categoryId.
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
                // Any error other than code 101 wipes every KB table before reporting. Code 101
                // keeps local data.
                if (exception.errorCode != 101) {
                    kbDatabase.clearAllTables()
                }
                onFailure(exception)
            }

        }
        if (fetchFromServer) {

            val queryParams = HashMap<String, String>().apply {
                put("locale", KBUtil.getInstance().getLocaleToSend(context))
                put(
                    "include",
                    "sectionsCount,articlesCount,allArticleCount"
                )
                put("hasArticles", true.toString())
            }

            ZDPortalKBAPI.getKBCategoriesTree(categoriesCallback, categoryId, queryParams)
        }

    }
}
