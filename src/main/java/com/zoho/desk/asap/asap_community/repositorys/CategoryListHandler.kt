/*
 * Turns a loaded category page into either the repository's root categories or a 104 "No data"
 * error. The passed list only decides emptiness, and load-more calls produce no callback at all.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryListHandler(private val repository: CommunityRepository, private val onLoaded:(ArrayList<CommunityCategoryEntity>?) -> Unit, private val onError:(ZDPortalException) -> Unit): Function2<List<CommunityCategoryEntity?>, Boolean, Unit> {

    override fun invoke(categories: List<CommunityCategoryEntity?>, loadMore: Boolean) {
        if (!loadMore) {
            if (categories.isNotEmpty()) {
                // rootCategories must already be set when a non-empty page arrives, since it is
                // force-unwrapped here.
                if (repository.rootCategories!!.isNotEmpty()) {
                    onLoaded.invoke(repository.rootCategories)
                } else
                    onError.invoke(ZDPortalException(104,"No data"))
            } else {
                onError.invoke(ZDPortalException(104,"No data"))
            }
        }
    }

}
