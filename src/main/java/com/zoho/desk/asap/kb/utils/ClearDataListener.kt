/*
 * When the SDK clears user data, this empties the helper's in-memory article caches and deletes
 * all categories, articles and attachments from the KB database.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import com.zoho.desk.asap.api.util.APIProviderContract
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase

class ClearDataListener(private val preferenceHelper: KBPreferenceHelper) : APIProviderContract.ClearDataContract {

    override fun clearData(context : Context) {
        preferenceHelper.articleCache.clear()
        preferenceHelper.staleArticleCache.clear()

        DeskKBDatabase.getInstance(context).let {
            it.deskKBDAO().deleteAllCategories()
            it.kbArticleDAO().deleteAll()
            it.attachmentsDao().deleteAll()
        }
    }
}
