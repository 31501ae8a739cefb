package com.zoho.desk.asap.kb.databinders

import android.content.Context
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.repositorys.KBAPIRepo
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

/**
 * The base class of other article list binders
 * Handles the common logic of other article list binders
 */
abstract class ArticleListBinderBase(c: Context,articleLocale :String = KBPreferenceHelper.getInstance().resolveLanguage(c)): ArticleListBaseBinder(c) {
    var articleLocale: String = articleLocale
    var kbRepository: KBAPIRepo = KBAPIRepo.getInstance(c)

    /**
     * Perform action.
     *
     * @param actionKey the action key
     * @param patternData the pattern data
     */
    override fun doPerform(actionKey: String, patternData: ZPlatformPatternData?) {
        super.doPerform(actionKey, patternData)
        // super.doPerform runs first and still sees the previous selection. Then the selection is
        // reset on every action: null when the pattern data is absent or is not a KBArticleEntity.
        selectedArticle = (patternData as? ZPlatformContentPatternData)?.data as? KBArticleEntity
        when(actionKey){
            "zpShowMoreActionClicked" -> {
                navHandler?.startNavigation(ZPlatformNavigationData.Builder().add().passData(getBundle(actionKey)).build())
            }
        }
    }

    /**
     * Retry action.
     */
    override fun retryAction() {
        super.retryAction()
        // After the base retry, the UI is refreshed so the list loads again.
        uiHandler?.refresh()
    }
}
