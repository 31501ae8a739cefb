/*
 * Receives the outcome of a token request and starts the worker's file download. With a token, the
 * download gets an OAuth Authorization header. As a guest, or after a failure, it runs with no
 * extra headers. The fields only carry the download's arguments through to
 * ZDDownloadWorker.downloadFile.
 */
package com.zoho.gc.livechat.network

import com.zoho.gc.gc_base.ZDChatCallback

import java.util.HashMap

class DownloadTokenHook(
    val worker: ZDDownloadWorker, val url: String,
    val domain: String, val fileName: String,
    val messageId: String, val appId: String,
    val layoutId: String, val downloadFor: String) : ZDChatCallback.ZDTokenHook{
    override fun goAsGuest() {
        // An empty header map means the request is sent without credentials.
        worker.downloadFile(url, domain, fileName, messageId, appId, layoutId, downloadFor, HashMap())
    }

    override fun onFailed(exception: Exception) {
        // The download still goes ahead, without an Authorization header.
        goAsGuest()
    }

    override fun onTokenReceived(token: String) {
        val headerParams = HashMap<String, Any>()
        // For example, the token abc gives the header value "Zoho-oauthtoken abc".
        headerParams["Authorization"] = "Zoho-oauthtoken $token"
        worker.downloadFile(url, domain, fileName, messageId, appId, layoutId, downloadFor,headerParams)
    }
}
