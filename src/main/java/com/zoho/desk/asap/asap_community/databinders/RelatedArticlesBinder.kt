/*
 * Supplies the related-articles list for one community topic by asking the community API for
 * articles tied to topicId. Each fetch first sets the side-menu flag and the last-item pattern key
 * on the base binder. It then requests at most five articles in the user's language, with results
 * and errors routed through ArticlesContactCallback.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.asap_community.repositorys.ArticlesContactCallback
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.RelatedArticlesBaseBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil

/**
 * A null listener is replaced with an empty lambda, so the base binder always gets a callback.
 */
class RelatedArticlesBinder(c: Context, val topicId: String, listener: RelatedArticlesListener?) : RelatedArticlesBaseBinder(c, listener ?: {}) {

    private val repository = CommunityRepository.getInstance(context)

    override fun fetchRelatedArticles(criteria: String?, onSuccess: (KBArticlesList) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        isHideSideMenu = true
        lastArticlePattern = "lastArticlePattern"
        ZDPortalCommunityAPI.getRelatedArticlesWithTopic(
                topicId,
                ArticlesContactCallback(0, onFailure, onSuccess),
                hashMapOf("limit" to "5", "locale" to DeskCommonUtil.getInstance().language)
        )
    }
}
