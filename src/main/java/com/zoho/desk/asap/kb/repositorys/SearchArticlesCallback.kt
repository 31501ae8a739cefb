/*
 * Turns a page of search hits into article entities, stores them in the article table, and reports
 * them with the query string given at construction. A page of exactly 50 sets hasMore. A null or
 * empty page still goes to onSuccess with an empty list and hasMore false; onFailure is reached
 * only through onException.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class SearchArticlesCallback(
        private val repo: KBAPIRepo,
        private val onSuccess: (searchedArticles: List<KBArticleEntity>?, hasMore: Boolean, shouldClearOldData: Boolean?, query:String?) -> Unit,
        private val query: String,
        private val onFailure: (zdPortalException: ZDPortalException) -> Unit
    ) : ZDPortalCallback.ArticlesCallback {
        override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
            var searchedArticles = arrayListOf<KBArticleEntity>()
            if (!kbArticlesList.data.isNullOrEmpty()) {
                val hasMore = kbArticlesList.data.size == 50
                searchedArticles =
                    repo.gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                        repo.gsonObj.toJson(kbArticlesList.data),
                        object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
                    )
                // Hits are stored before onSuccess, so the store already holds them when the
                // caller is notified.
                repo.kbDatabase.kbArticleDAO().insertArticles(searchedArticles)
                onSuccess(searchedArticles, hasMore, false, query)
            }
            else{
                onSuccess(searchedArticles, false, false, query)
            }
        }

        override fun onException(exception: ZDPortalException) {
            onFailure(exception)
        }

    }
