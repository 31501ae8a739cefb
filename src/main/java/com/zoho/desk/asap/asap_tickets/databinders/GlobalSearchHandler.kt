/*
 * Receives global search results on behalf of a RelatedArticleBinder. A null result is dropped. A
 * stale query is ignored. Otherwise the currently shown list is copied into oldListData for
 * diffing, and the JSON is parsed into a KBArticlesList for onSuccess. Errors go straight to
 * onFailure.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList

class GlobalSearchHandler(
    private val onFailure: (ZDPortalException) -> Unit,
    private val query: String,
    private val binder: RelatedArticleBinder,
    private val onSuccess: (KBArticlesList) -> Unit
) : ZDPortalCallback.GlobalSearchCallback {
    override fun onSearchCompleted(obj: JsonObject?) {
        obj?.let {
            // Ignore results for a search string that is no longer current
            if (query == binder.searchString) {
                binder.oldListData.clear()
                binder.oldListData.addAll(binder.currentListData)
                onSuccess(binder.gson.fromJson(it, KBArticlesList::class.java))
            }
        }
    }

    override fun onException(e: ZDPortalException) {
        onFailure(e)
    }
}
