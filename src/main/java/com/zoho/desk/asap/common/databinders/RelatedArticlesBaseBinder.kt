/*
 * Shows a list of knowledge-base articles that a subclass loads, and opens the one the user picks.
 * getZPlatformListData asks fetchRelatedArticles for the articles, wraps each one in an entry
 * keyed by its id and caches them in currentListData for later calls. bindListItem fills each row
 * with the article title and a fixed file icon. doPerform stores the clicked article in
 * selectedArticle before navigating, and getBundle reads that field, so doPerform must run first.
 * onLoaded runs after each successful list delivery, whether the list was fetched or taken from
 * the cache.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

abstract class RelatedArticlesBaseBinder(
    c: Context,
    private val onLoaded: () -> Unit = {}
) : ZDPortalListBinder(c) {

    var selectedArticle: KBArticle? = null
    // The generated setter is renamed because the explicit setLastArticlePattern(String?) below
    // would otherwise clash with it on the JVM.
    @set:JvmName("lastArticlePatternValue")
    var lastArticlePattern: String? = null

    fun setLastArticlePattern(pattern: String?) {
        lastArticlePattern = pattern
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported at once with nothing loaded; the articles are fetched later, when
        // the list asks for data.
        onSuccess()
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // If the entry does not hold a KBArticle, kbArticle is null and the description gets a
        // null title.
        val kbArticle = data.data as? KBArticle
        items.forEach { viewData ->
            when (viewData.key) {
                "zpDescription", "zparticledescription" -> viewData.setData(kbArticle?.title)
                "zpIcon", "zparticleicon" -> viewData.setImageData(
                    drawable = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_file)
                )
            }
        }
        return items
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        nextPattern: String?,
        isFreshRequest: Boolean
    ) {
        // Reuse the cached list unless another page or a fresh load is requested
        if (nextPattern != null || currentListData.isEmpty() || isFreshRequest) {
            // nextPattern is passed on as the categoryID argument.
            fetchRelatedArticles(nextPattern, { list ->

                val finalList = list?.data?.takeIf { !it.isNullOrEmpty() }
                // A missing list and an empty list are both reported as noData.
                if (finalList != null) {
                    // The cache is replaced, not appended to, so a request for another page shows
                    // only that page's articles.
                    currentListData.clear()
                    finalList.forEach {
                        currentListData.add(ZPlatformContentPatternData(it.id, it))
                    }
                    if(lastArticlePattern != null) {
                        // Only the final row gets the alternate pattern key; last() cannot throw
                        // here because finalList is non-empty.
                        currentListData.last().patternKey = lastArticlePattern
                    }
                    onListSuccess(currentListData)
                    onLoaded()
                } else {
                    onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
                }
            }, { onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData) })
        } else {
            // Cached branch: no fetch, the same list instance is delivered again.
            onListSuccess(currentListData)
            onLoaded()
        }
    }

    override fun doPerform(
        actionKey: String,
        targetBinderInfo: ZPlatformPatternData?
    ) {
        super.doPerform(actionKey, targetBinderInfo)
        // These are hard casts, so a null target or a target that does not hold a KBArticle throws
        // here; selectedArticle is set for every action key, not only the ones that navigate.
        val data = targetBinderInfo as ZPlatformContentPatternData
        selectedArticle = data.data as KBArticle
        when (actionKey) {
            "zpRecentArticleClicked", "zpRelatedArticleClicked", "openArticleDetail" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    // categoryID receives the page pattern; any failure is turned into a noData state by the
    // caller.
    abstract fun fetchRelatedArticles(
        categoryID: String?,
        success: (KBArticlesList) -> Unit,
        failure: (ZDPortalException) -> Unit
    )

    override fun getBundle(actionKey: String): Bundle {
        return super.getBundle(actionKey).apply {
            when (actionKey) {
                "zpRecentArticleClicked", "zpRelatedArticleClicked", "openArticleDetail" -> {
                    // These values come from selectedArticle, so they are null unless doPerform
                    // has already stored an article.
                    putString("articleId", selectedArticle?.id)
                    putString("articleTitle", selectedArticle?.title)
                    putBoolean("isHideSideMenu", isHideSideMenu)
                }
            }
        }
    }
}
