package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBCategoriesList
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy

class KBCategoriesDownloadCallback(
    private val repo: KBAPIRepo,
    private val onSuccess: (List<KBCategoryEntitiy>, Boolean, Boolean) -> Unit,
    private val onError: (ZDPortalException?) -> Unit,
    private val requestMode: Int
) : ZDPortalCallback.KBCategoriesCallback {
    override fun onException(exception: ZDPortalException) {
        // On the first request the cached data is dropped, unless the error code is 101
        if (requestMode == 1 && exception.errorCode != 101) {
            // clearAllTables empties every table in the database, not only categories.
            repo.kbDatabase.clearAllTables()
        }
        onError.invoke(exception)
    }

    /**
     * Every mode other than 1 is passed as true. A null list yields false for the more-pages flag.
     */
    override fun onKBCategoriesDownloaded(kbCategoriesList: KBCategoriesList?) {
        // A full page of 50 categories means more may follow
        repo.saveCategories(
            null,
            null,
            kbCategoriesList,
            onSuccess,
            onError,
            requestMode != 1,
            kbCategoriesList?.data?.size == 50
        )
    }
}
