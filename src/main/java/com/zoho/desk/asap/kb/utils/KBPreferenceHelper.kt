/*
 * Holds the KB module's shared state: SDK init status, search scope, the flags for showing article
 * time and author, and article caches that are emptied whenever the resolved locale changes.
 * getInstance creates one shared helper. Once the SDK reports init, it registers the init and
 * clear-data listeners with that SDK instance and marks the helper initialized. savePreferences
 * copies server preferences into both the helper and stored preferences. resolveLanguage picks the
 * locale used for KB content.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.HCPrefPreferences
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.ZDPortalKB
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class KBPreferenceHelper {

    /**
     * Only getInstance sets this, after it registers the listeners with an initialized SDK.
     */
    internal var isSdkInitialized = false
    /** The SDK instance the KB's hooks are registered with (a new init gets them again). */
    private var hooksRegisteredWith: ZohoDeskAPIImpl? = null
    var isDataLoaded = false

    /**
     * A scope set here overrides the stored one in getSearchScope2.
     */
    var searchScope : ZDPortalKB.SearchScope? = null

    /**This variable responsible for storing primaryLocale(KbLanguage),
     * if primary locale differs clearing the saved caches**/
    private var primaryLocale : String? = null

    private val gson = Gson()

    /**
     * Articles are grouped by a string key. ClearDataListener empties both maps, and so does a
     * locale change in resolveLanguage.
     */
    val articleCache = HashMap<String, ArrayList<KBArticleEntity>>()
    val staleArticleCache = HashMap<String, ArrayList<KBArticleEntity>>()

    var isArticleTimeVisible = true
    var isArticleAuthorInfoVisible = true

    /**
     * Logs a message when init has not happened yet but still returns the flag, so callers decide
     * how to proceed.
     */
    fun checkInitialized(): Boolean {
        if (!isSdkInitialized) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Zoho Desk Portal KB SDK is not yet initDesk.")
        }
        return isSdkInitialized
    }

    companion object {

        fun getArticleCssUrl(context: Context): String {
            return "https://css.cdn.example/support/${ZohoDeskPrefUtil.getInstance(context).kbArticleCSSVersion}/css/hc-kb-article-theme.min.css"
        }

        fun savePreferences(
            helper: KBPreferenceHelper,
            context: Context,
            preferences: HCPrefPreferences?
        ) {
            val prefUtil = ZohoDeskPrefUtil.getInstance(context)
            val editor = prefUtil.prefEditor

            // The else branch yields the editor returned by putBoolean, which is never null. So
            // this value is null only when preferences is null, and only then does the fallback
            // below run.
            val isUpdatedTimeVisible =
                if (preferences == null) {
                    null
                } else {
                    editor.putBoolean("isArticleTimeVisible", preferences.isArticleUpdatedTimeVisible).also {
                        helper.isArticleTimeVisible = preferences.isArticleUpdatedTimeVisible
                    }
                    editor.putBoolean("isArticleAuthorInfoVisible", preferences.isArticleAuthorInfoVisible).also {
                        helper.isArticleAuthorInfoVisible = preferences.isArticleAuthorInfoVisible
                    }
                }
            // Missing preferences reset both flags to visible, in memory and in storage.
            if (isUpdatedTimeVisible == null) {
                helper.isArticleTimeVisible = true
                helper.isArticleAuthorInfoVisible = true
                editor.putBoolean("isArticleTimeVisible", true)
                editor.putBoolean("isArticleAuthorInfoVisible", true)
            }
            editor.apply()
            editor.commit()
        }

        fun applyLanguageViewData(
            context: Context,
            items: ArrayList<ZPlatformViewData>
        ) {
            for (viewData in items) {
                when (viewData.key) {
                    "zpLanguageHolder" -> {
                        viewData.setHide(!DeskCommonUtil.getInstance().isLangChooserEnabled(context))
                    }

                    "zpLanguage" -> {
                        // Shows the display name of the locale that resolveLanguage picks; that
                        // call may also empty the article caches if the locale changed.
                        viewData.setData(
                            ZDPCommonUtil.getInstance(
                                context
                            ).getDisplayLanguage(getInstance().resolveLanguage(context))
                        )
                    }

                    "zpLanguageDownArrow" -> {
                        viewData.setImageData(
                            null,
                            DeskCommonUtil.getInstance().getDrawable(
                                context,
                                R.drawable.zdp_ic_arrow_down
                            ),
                            null,
                            null
                        )
                    }
                }
            }
        }

        /**
         * The helper the KB screens share, created on first use.
         */
        private var instance : KBPreferenceHelper? = null

        /**
         * The shared helper. Creating it registers the KB's hooks with the SDK once the host has
         * called initDesk: the help center preferences fetched after init, the KB data dropped with
         * the user's.
         */
        @JvmStatic
        fun getInstance(): KBPreferenceHelper {
            // The helper is created only once. Registration below can still happen on a later
            // call, for example when init finishes after the helper was first requested.
            val helper = instance ?: KBPreferenceHelper().also { instance = it }
            val sdk = ZohoDeskAPIImpl.getInstance()
            // The identity check means a new SDK instance from a fresh init gets the listeners
            // again. Repeated calls on the same instance register nothing more.
            if (sdk != null && sdk !== helper.hooksRegisteredWith && ZohoDeskAPIImpl.checkInit()) {
                sdk.registerInitSuccessContract(InitSuccessListener(helper))
                sdk.registerClearDataContract(ClearDataListener(helper))
                helper.hooksRegisteredWith = sdk
                helper.isSdkInitialized = true
            }
            return helper
        }
    }

    fun resolveLanguage(context: Context) : String {
        val lang : String
        val secondLanguage : String
        // The KB language comes first, then the general language. With neither, the device
        // language is tried alone and as language-country, for example "en" and "en-US".
        if (!TextUtils.isEmpty(DeskCommonUtil.getInstance().kbLanguage)) {
            lang = DeskCommonUtil.getInstance().kbLanguage
            secondLanguage = DeskCommonUtil.getInstance().kbLanguage
        } else if (TextUtils.isEmpty(DeskCommonUtil.getInstance().language)) {
            lang = Locale.getDefault().language
            secondLanguage = "${Locale.getDefault().language}-${Locale.getDefault().country}"
        } else {
            lang = DeskCommonUtil.getInstance().language
            secondLanguage = DeskCommonUtil.getInstance().language
        }
        val prefUtil = ZohoDeskPrefUtil.getInstance(context)
        val lastPrimaryLocale = primaryLocale
        // Starts from the stored primary locale and replaces it with any supported locale equal to
        // either candidate. A later match in the list overwrites an earlier one.
        primaryLocale = prefUtil.primaryLocale
        prefUtil.locales?.forEach {
            if (it.locale == lang) {
                primaryLocale = lang
            } else if (it.locale == secondLanguage) {
                primaryLocale = secondLanguage
            }
        }
        // Cached articles belong to the previous locale, so any change empties both caches. This
        // includes the first call, when the field is still null.
        if (lastPrimaryLocale != primaryLocale){
            articleCache.clear()
            staleArticleCache.clear()
        }
        return primaryLocale!!
    }

    fun getSearchScope2(context: Context): ZDPortalKB.SearchScope {
        // An explicitly set scope wins. Otherwise the stored string maps to a scope, and any other
        // or missing value falls back to the global one.
        return searchScope
            ?: when (
                ZohoDeskPrefUtil.getInstance(context).searchScope
            ) {
                "category" -> ZDPortalKB.SearchScope.CATEGORY
                "section" -> ZDPortalKB.SearchScope.SECTION
                else -> ZDPortalKB.SearchScope.GLOABAL
            }
    }

    /**
     * Turns the supported locales into action fields, with the code as value and the name as
     * label, and serializes them as a JSON array. With no locales the result is an empty array.
     */
    fun getLocalesJson(context: Context): String {
        val localesList = ArrayList<ZDPActionField>()
        ZohoDeskPrefUtil.getInstance(context).locales?.let {
            for (locale in it) {
                localesList.add(
                    ZDPActionField(
                        displayValue = locale.locale,
                        displayName = locale.name
                    )
                )
            }
        }
        return gson.toJson(localesList)
    }
}
