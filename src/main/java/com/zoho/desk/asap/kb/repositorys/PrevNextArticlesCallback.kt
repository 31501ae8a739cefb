/*
 * Builds a window of at most five neighbouring articles from the portal's previous and next lists.
 * Both lists are converted to entities through the repo's Gson and joined with the previous ones
 * first. A start index chosen from the two sizes selects the slice passed to onSuccess. An empty
 * result calls neither callback, and a null exception is dropped.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class PrevNextArticlesCallback(
    private val repo: KBAPIRepo,
    private val onFailure: (zdPortalException: ZDPortalException?) -> Unit,
    private val onSuccess: (prevNextArticles: List<KBArticleEntity>?, hasMore: Boolean, shouldClearOldData: Boolean?) -> Unit
    ) : ZDPortalCallback.KBPrevNextArticlesCallback {
    override fun onArticlesDownloaded(kbPrevNextArticlesList: KBPrevNextArticlesList?) {
        val finalPrevNextArticleList: ArrayList<KBArticleEntity> = ArrayList()
        val prevSize =
            if (kbPrevNextArticlesList?.previousArticles?.size != null) kbPrevNextArticlesList.previousArticles.size else 0
        val nextSize =
            if (kbPrevNextArticlesList?.nextArticles?.size != null) kbPrevNextArticlesList.nextArticles.size else 0
        // Start of the five-article window shown around the current article
        val start: Int =
            if (prevSize > 2 && nextSize > 2) prevSize - 2 else if (prevSize > 4) {
                prevSize - (5 - nextSize)
            } else {
                0
            }
        kbPrevNextArticlesList?.let { nextPrevArticles ->
            finalPrevNextArticleList.addAll(
                repo.gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                    repo.gsonObj.toJson(nextPrevArticles.previousArticles),
                    object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
                )
            )
            finalPrevNextArticleList.addAll(
                repo.gsonObj.fromJson<ArrayList<KBArticleEntity>>(
                    repo.gsonObj.toJson(nextPrevArticles.nextArticles),
                    object : TypeToken<ArrayList<KBArticleEntity>>() {}.getType()
                )
            )
        }
        val articles =
            if (finalPrevNextArticleList.isEmpty()) null else finalPrevNextArticleList
        articles?.let {
            // hasMore is true when the two lists together exceed five, that is, when the window
            // leaves some out. The slice end is clamped to the list size.
            val hasMore = prevSize + nextSize > 5
            onSuccess(
                articles.subList(start, if ((start + 5) > articles.size) articles.size else start + 5),
                hasMore,
                false
            )
        }
    }

    override fun onException(zdeskException: ZDPortalException?) {
        zdeskException?.let { onFailure(it) }
    }

}
