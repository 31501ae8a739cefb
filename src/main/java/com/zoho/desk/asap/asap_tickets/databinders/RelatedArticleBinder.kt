/*
 * Searches knowledge base articles as the user types. onTextChange stores the text and cancels any
 * pending search. It then starts a new delayed search, or clears both lists when the text is null
 * or blank. fetchRelatedArticles sends the portal global search through GlobalSearchHandler, which
 * snapshots the shown list into oldListData before results arrive. The diff util compares
 * oldListData with currentListData by unique id.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.common.databinders.RelatedArticlesBaseBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RelatedArticleBinder(context: Context, deptId: String) :
    RelatedArticlesBaseBinder(context) {
    /**
     * Holds the pending debounced search so the next keystroke can cancel it.
     */
    private var searchJob: Job? = null

    override fun onTextChange(recordId: String, fieldName: String, txt: String?) {
        searchString = txt
        // Typing "a" and then "ab" within 500 ms cancels the first job, so only "ab" is searched.
        searchJob?.cancel()
        txt?.takeIf { !it.isBlank() }?.let { search ->
            // Search after a short pause in typing
            searchJob = CoroutineScope(Dispatchers.IO + Job()).launch {
                delay(500L)
                uiHandler?.search(search)
            }
        } ?: kotlin.run {
            oldListData.clear()
            currentListData.clear()
            uiHandler?.clearData()
        }
        // The changed text is sent back on every call, including blank or null text.
        navHandler?.setResult(
            "navigateToKBArticle", Bundle().apply {
                putString("changedTxt", txt)
            })
    }

    override fun fetchRelatedArticles(
        search: String?, onSuccess: (KBArticlesList) -> Unit, onFailure: (ZDPortalException) -> Unit
    ) {
        // Null or blank input sends no request and calls neither onSuccess nor onFailure.
        search?.takeIf { !it.isBlank() }?.let {
            setHideSideMenu(true)
            // Requests up to five SOLUTIONS results, starting from 1, in the current language.
            DeskBaseAPIRepository.getInstance(context).globalSearch(GlobalSearchHandler(onFailure, it, this, onSuccess), HashMap<String, String>().apply {
                put("from", "1")
                put("limit", "5")
                put("searchModule", "SOLUTIONS")
                put("searchStr", it)
                put("locale", DeskCommonUtil.getInstance().language)
            })
        }
    }

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isContentSame(p0: Int, p1: Int): Boolean {
                // With no earlier list, every item counts as different. Content sameness uses the
                // same unique-id test as item sameness, so an article with an unchanged id counts
                // as unchanged.
                return if (oldListData.isEmpty()) false else {
                    (oldListData[p0] as ZPlatformContentPatternData).uniqueId == (currentListData[p1] as ZPlatformContentPatternData).uniqueId
                }
            }

            override fun isItemSame(p0: Int, p1: Int): Boolean {
                return if (oldListData.isEmpty()) false
                else {
                    (oldListData[p0] as ZPlatformContentPatternData).uniqueId == (currentListData[p1] as ZPlatformContentPatternData).uniqueId
                }
            }

        }
    }
}
