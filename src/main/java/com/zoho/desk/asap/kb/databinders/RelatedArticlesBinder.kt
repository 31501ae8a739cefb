/*
 * Supplies the related-articles list for one article: fetchRelatedArticles asks the repository for
 * up to five articles related to the given article id and locale, handing the result to the
 * success or failure callback it is given. When a related article is opened, the base handling
 * runs first, then the caller's openDetailAction callback and a click event.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.common.databinders.RelatedArticlesBaseBinder
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.repositorys.KBAPIRepo
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

class RelatedArticlesBinder(
    c: Context,
    private val articleId: String,
    private val articleLocale: String,
    private val hideSideMenu: Boolean,
    private val openDetailAction: () -> Unit, segmentUpdate: () -> Unit) : RelatedArticlesBaseBinder(c, segmentUpdate) {

    /**
     * Each binder constructs its own repository instance here.
     */
    val kbRepository : KBAPIRepo = KBAPIRepo(c)
    /**
     * Perform action.
     *
     * @param actionKey the action key
     * @param patternData the pattern data
     */
    override fun doPerform(actionKey: String, patternData: ZPlatformPatternData?) {
        // The base class handles every action first, so its effects come before the callback and
        // event below.
        super.doPerform(actionKey, patternData)
        when(actionKey){
            "openArticleDetail"->{
                openDetailAction()
                // The event carries the selected article's id and title, each null if no article
                // is selected.
                triggerAnEvent(ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,ZDeskEvents.Event.CLICK,ZDeskEvents.SourceOfTheEvent.KB_RELATED_ARTICLES,ZDeskEvents.ActionName.KB_ARTICLE_CLICK,selectedArticle?.id,selectedArticle?.title)

            }
        }
    }

    override fun fetchRelatedArticles(
        lastArticlePattern: String?,
        onSuccess: (KBArticlesList) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // Copies the constructor's side-menu flag into the inherited field each time a fetch
        // starts.
        isHideSideMenu = hideSideMenu
        setLastArticlePattern("lastArticlePattern")
        kbRepository.getRelatedArticles(articleId,articleLocale,onSuccess,onFailure,5)
    }
}
