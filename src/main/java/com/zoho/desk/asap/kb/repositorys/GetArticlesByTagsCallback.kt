/*
 * Turns a tag-search page from the portal into article entities and reports it without storing
 * anything. The raw data is copied through the repository's Gson: it is written to JSON and read
 * back as a list of KBArticleEntity. An empty page becomes a 104 "No data" failure, and any other
 * page goes to onSuccess.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class GetArticlesByTagsCallback(
    val repo: KBAPIRepo,
    val onFailure: (zdPortalException: ZDPortalException) -> Unit,
    val onSuccess: (articles: List<KBArticleEntity>?, hasMore: Boolean, shouldClearOldData: Boolean?) -> Unit
) : ZDPortalCallback.ArticlesCallback {
    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        val articles =
            repo.gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                repo.gsonObj.toJson(kbArticlesList.data),
                object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
            )
        val nonEmptyArticles = articles.let { it.ifEmpty {null} }

        when(nonEmptyArticles) {
            null -> {
                if (articles.isEmpty()) {
                    onFailure(ZDPortalException(104, "No data"))
                }
            }
            else -> {
                // hasMore is true only for a full page of 50, e.g. 50 results give true and 49
                // give false; shouldClearOldData is false on this path.
                onSuccess(nonEmptyArticles, 50 == nonEmptyArticles.size, false)
            }

        }

    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }

}
