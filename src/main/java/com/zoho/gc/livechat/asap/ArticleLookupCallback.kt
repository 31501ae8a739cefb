/*
 * Caches and forwards the article metadata from a lookup result, but only for the one URL this
 * callback was built for.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.ZDArticleMeta
import com.zoho.gc.gc_base.ZDChatCallback

class ArticleLookupCallback(
    val url: String,
    val cache: HashMap<String, ZDArticleMeta>,
    val callback: (HashMap<String, Any>) -> Unit
) : ZDChatCallback.ZDAsapHook.ZDArticleSuccess {

    override fun onSuccess(articleUrl: String, title: String, description: String) {
        // Results for any other URL are ignored: they are neither cached nor forwarded.
        if (articleUrl == url) {
            cache[url] = ZDArticleMeta(articleUrl, title, description)
            callback(
                hashMapOf(
                    "articleUrl" to articleUrl,
                    "title" to title,
                    "description" to description
                )
            )
        }
    }
}
