/*
 * Updates the locally cached category after a follow or unfollow request succeeds, then notifies
 * the caller, while errors go straight to onError without touching the cache.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryFollowCallback(private val repository: CommunityRepository, private val categoryId: String?, private val onSuccess: () -> Unit, private val onError: (ZDPortalException) -> Unit, private val follow: Boolean): ZDPortalCallback.CommunityFollowCallback {

    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }

    override fun onFollowSuccess() {
        val category: CommunityCategoryEntity? = repository.database.deskCommunityCategoryDAO().getCategory(categoryId)
        // If the category is not in the database, the update is skipped, but onSuccess still
        // fires.
        if (category != null) {
            // The cached state flips to the opposite of follow: with 3 followers, follow false
            // gives following with 4, and follow true gives not following with 2.
            category.isFollowing = !follow
            category.followersCount = if (!follow) category.followersCount + 1 else category.followersCount - 1
            repository.database.deskCommunityCategoryDAO().updateCategory(category)
        }
        onSuccess.invoke()
    }
}
