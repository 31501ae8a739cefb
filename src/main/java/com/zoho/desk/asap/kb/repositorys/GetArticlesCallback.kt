/*
 * Handles one page of a category's article list by writing it to the article store, then reading
 * back the category's stored articles in the resolved KB language to decide the outcome. The first
 * page (from == 1) goes through insertCategoryArticles with the category id, and later pages go
 * through insertArticles. Failures are forwarded after the first page's stored articles for the
 * category are dropped, unless the error code is 101.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper

class GetArticlesCallback(
    private val repo: KBAPIRepo,
    private val from: Int,
    private val categoryId:String?,
    private val onFailure: (zdPortalException: ZDPortalException) -> Unit,
    private val onSuccess: (articles: List<KBArticleEntity>?, hasMore: Boolean, shouldClearOldData: Boolean?) -> Unit
) : ZDPortalCallback.ArticlesCallback {

    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        val articles =
            repo.gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                repo.gsonObj.toJson(kbArticlesList.data),
                object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
            )
        with(repo.kbDatabase) {
            if (from == 1) {
                kbArticleDAO().insertCategoryArticles(
                    categoryId,
                    articles
                )
            } else {
                kbArticleDAO().insertArticles(articles)
            }
            val cachedArticles =
                kbArticleDAO().getArticlesByCategory(categoryId, KBPreferenceHelper.getInstance()
                    .resolveLanguage(repo.context))
            // An empty result is reported through onFailure only, and onSuccess is not called.
            if (cachedArticles.isEmpty()) {
                onFailure(
                    ZDPortalException(
                        104,
                        "No data"
                    )
                )
                return
            }
            // hasMore compares the stored count with the rows before this page: from 51 with 100
            // stored gives 100 - 50 = 50, so true, while 80 stored gives 30, so false. onSuccess
            // receives the fetched page, not the stored list.
            onSuccess(
                articles, (cachedArticles.isNotEmpty() && (cachedArticles.size - (from - 1)) == 50), false
            )
        }
    }

    override fun onException(exception: ZDPortalException) {
        if (from == 1) {
            if(exception.errorCode != 101) {
                repo.kbDatabase.kbArticleDAO().deleteArticlesByCategory(categoryId)
            }
        }
        onFailure(exception)
    }

}
