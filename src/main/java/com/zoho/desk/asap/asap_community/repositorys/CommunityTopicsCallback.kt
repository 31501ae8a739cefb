/*
 * Receives a page of draft topics for fetchDrafts and stores it in the repository: the first page
 * replaces drafts and later pages append to it. It sets topicsLoaded on every download, even an
 * empty one. An empty page is reported as code 104.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList

class CommunityTopicsCallback(private val repository: CommunityRepository, private val fromIndex: Int, private val onSuccess: (DeskTopicsList, Boolean) -> Unit, private val onFailure: (ZDPortalException) -> Unit) : ZDPortalCallback.CommunityTopicsCallback {

    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {

        repository.topicsLoaded = true

        if(topicsList.data?.isNotEmpty() == true) {
            if (fromIndex == 1) {
                repository.drafts = topicsList
            } else {
                repository.drafts.data?.addAll(topicsList.data)
            }

            // Compares the accumulated drafts with the server total, e.g. 50 held of 60 gives
            // true.
            val hasMore = (repository.drafts.data?.size ?: 0) < topicsList.count

            onSuccess(topicsList, hasMore);
        } else {
            onFailure(ZDPortalException(104, "No data"))
        }
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
