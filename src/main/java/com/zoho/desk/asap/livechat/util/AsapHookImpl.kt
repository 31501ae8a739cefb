/*
 * Serves the chat SDK's requests back to the portal. It fetches knowledge-base article details
 * from a link, reports whether the stored live-chat flag is set, and routes article, chat and
 * ticket actions to the functions currently held in `LiveChatSettings.customFunctions`.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.gc.gc_base.ZDChatCallback

class AsapHookImpl(private val context: Context) : ZDChatCallback.ZDAsapHook{

    override fun getArticleDetails(
        articleLink: String,
        onSuccess: ZDChatCallback.ZDAsapHook.ZDArticleSuccess
    ) {
        val params = HashMap<String, String>()
        // The link must have a path, because `path!!` throws when it is null.
        val parsedUri = Uri.parse(articleLink)
        // Only paths containing "/articles/" yield a permalink. For the path
        // "/kb/articles/reset-guide", the last segment "reset-guide" becomes the permalink. For
        // other paths, the request is still sent with empty params.
        if (parsedUri.path!!.contains("/articles/")) {
            val lastIndex = parsedUri.pathSegments.size - 1
            val permalink = parsedUri.pathSegments[lastIndex]
            params["permalink"] = permalink
        }
        // The callback runs after the download completes. `onSuccess` gets the original link with
        // the article's title and summary, and on an exception `onSuccess` is not called.
        ZDPortalKBAPI.getArticleDetailsWithPermalink(object : ZDPortalCallback.ArticleDetailsCallback {
            override fun onArticleDetailsDownloaded(article: KBArticle) {
                //article details downloaded
                val title = article.title
                val summary = article.summary
                onSuccess.onSuccess(articleLink, title, summary)
            }

            override fun onException(exception: ZDPortalException) {
            }
        }, params)
    }

    override fun isSaleIqEnabled(): Boolean {
        // Returns the stored `isLiveChatInitiated` preference for this context.
        return ZohoDeskPrefUtil.getInstance(context).isLiveChatInitiated()
    }

    override fun showKbDetails(activity: Activity, permaLink: String) {
        LiveChatSettings.customFunctions.openKbAction.invoke(activity, permaLink)
    }

    override fun showSaleIqChat(activity: Activity) {
        LiveChatSettings.customFunctions.showSaleIqChat.invoke(activity)
    }

    override fun showSubmitTicket(
        activity: Activity,
        fName: String,
        lName: String,
        success: ZDChatCallback.ZDAsapHook.ZDTicketSuccess
    ) {
        LiveChatSettings.customFunctions.showSubmitTicket.invoke(activity,fName, lName, success)
    }
}
