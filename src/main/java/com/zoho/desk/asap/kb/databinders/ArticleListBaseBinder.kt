package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.kb.ZDPortalKB
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Base class for the article list binder. Handles common article list binder logic.
 * @property c The context of the binder.
 * @property latestLocale The latest locale, if the locale has changed, we consider it the latest locale.
 */
abstract class ArticleListBaseBinder(
    c: Context,
    latestLocale :String = KBPreferenceHelper.getInstance().resolveLanguage(c)
) : ZDPortalListBinder(c, ZDPCommonConstants.KB_ID) {

    var selectedArticle: KBArticleEntity? = null
    var isLocaleChanged: Boolean = false
    var c: Context = c

    /*
    * We use this variable to handle language change.
    * We set the language to this variable, any time a new language is selected.
    * And in initialize call, if the newly set language is not equal to the current language,
    * the list data is cleared and reloaded from the first index.
    * */

    var latestLocale: String = latestLocale

    /**
     * Initializes the binder and resets the list data when the resolved locale has changed.
     */
    override fun initialize(
        lastRecord: Bundle?,
        successCallback: () -> Unit,
        onErrorCallback: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        pageUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Base initialization runs first. The locale check below then replaces its list state when
        // the resolved language differs.
        super.initialize(
            lastRecord,
            successCallback,
            onErrorCallback,
            pageUIHandler,
            navigationHandler
        )

        // does the latest locale change?
        if(latestLocale != KBPreferenceHelper.getInstance().resolveLanguage(context)){
            // Keeps the newly resolved language, so the reset happens only once per change.
            latestLocale = KBPreferenceHelper.getInstance().resolveLanguage(context)
            // Clearing the data and restarting at index 1 makes the next load start from the first
            // record in the new language.
            currentListData.clear()
            fromIdx=1
            // This class only ever sets the flag to true and never resets it.
            isLocaleChanged = true
        }

    }
    /**
     * Bind top navigation.
     *
     * @param screenData the screen data
     */
    override fun bindTopNavigation(screenData: ArrayList<ZPlatformViewData>):ArrayList<ZPlatformViewData>{
        super.bindTopNavigation(screenData)
        KBPreferenceHelper.getInstance()
        // Adds the language view data to screenData in place. The same list is then returned.
        KBPreferenceHelper.applyLanguageViewData(context,screenData)
        return screenData
    }

    /**
     * Perform action.
     *
     * @param actionKey the action key
     * @param patternData the pattern data
     */
    override fun doPerform(actionKey: String, patternData: ZPlatformPatternData?) {
        // Only the language chooser and the search are handled here. Every other key goes to the base class.
        when(actionKey){
            "onLangChoserClick", "zpsearch" ->{
                navHandler?.startNavigation(ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build())
            }
            else-> {
                super.doPerform(actionKey, patternData)
            }
        }
    }

    /**
     * Gets bundle for an action.
     *
     * @param action the action
     * @return the bundle for an action
     */
    override fun getBundle(action: String): Bundle {
        val bundle = super.getBundle(action)
        when(action){
            "openArticleDetail"->{
                // isHideSideMenu is always put. The article fields are added only when
                // selectedArticle is non-null.
                bundle.putBoolean("isHideSideMenu",isHideSideMenu)
                selectedArticle?.let {
                    bundle.putString("articleId",it.id)
                    // The category name comes from the screen title, not from the article.
                    bundle.putString("categoryName",screenTitle)
                    bundle.putString("articleTitle", it.title)
                }
            }
            "onLangChoserClick"->{
                // The chooser gets every locale as JSON plus the language currently resolved.
                bundle.putString("menuData",KBPreferenceHelper.getInstance().getLocalesJson(context))
                bundle.putString("selectedValues",KBPreferenceHelper.getInstance().resolveLanguage(context))
            }
        }
        return bundle
    }

    /**
     * Sets SearchCategory Id
     */

    fun setSearchCategory(category: String?, sectionId: String?) {

        // Global scope clears the search category. Category and section scopes set it only when
        // the matching id is non-null. Otherwise, and for any other scope, the previous search
        // category stays.
        when (KBPreferenceHelper.getInstance().getSearchScope2(context)) {
            ZDPortalKB.SearchScope.GLOABAL -> {
                setCurrentKBSearchCategory(null)
            }

            ZDPortalKB.SearchScope.CATEGORY -> {
                category?.let {
                    setCurrentKBSearchCategory(it)
                }
            }

            ZDPortalKB.SearchScope.SECTION -> {

                sectionId?.let {
                    setCurrentKBSearchCategory(it)
                }
            }

            else -> {}
        }
    }
}
