/*
 * Handles the server's reply to an article vote. On success it loads the cached article for the id
 * and locale, raises the matching count, records the vote and saves the article before calling
 * onSuccess. Errors go straight to onError.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class ArticleVoteUpdateCallback(private val repo: KBAPIRepo,
                                private val articleId: String, private val isLike: Boolean,
                                private val locale: String,
                                private val onSuccess: () -> Unit,
                                private val onError: (ZDPortalException?) -> Unit
) : ZDPortalCallback.ArticleUpdateVoteCallback {
    override fun onArticleUpdated() {
        val article = repo.kbDatabase.kbArticleDAO().getArticle(articleId, locale)
        if (isLike) {
            article.likeCount = article.likeCount + 1
            // The vote marker is 1 for a like and 2 for a dislike. Only the matching count grows;
            // for example, a likeCount of 4 becomes 5.
            article.likeOrDislike = 1
        } else {
            article.dislikeCount = article.dislikeCount + 1
            article.likeOrDislike = 2
        }
        repo.kbDatabase.kbArticleDAO().updateArticle(article)
        onSuccess.invoke()
    }

    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }
}
