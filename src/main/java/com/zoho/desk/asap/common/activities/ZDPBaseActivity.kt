/*
 * Base activity for the help-center screens. Before the platform superclass is created, it applies
 * the locale, night-mode flags, status bar colour and optional screenshot blocking from
 * DeskCommonUtil. On a fresh launch only, it clears the image cache if more than a day has passed.
 * It then reads the "onLangChanged" intent extra to pick a root screen key and its arguments, and
 * inflates either that screen or the drawer navigation screen. Platform actions arrive at
 * onZPlatformAction, which returns true only for the article share action.
 */
package com.zoho.desk.asap.common.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.Keep
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.platform.ZDPortalPlatformDataBridge
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.sdk.ZPlatformBaseActivity
import com.zoho.desk.platform.sdk.ZPlatformConfiguration
import com.zoho.desk.platform.sdk.ZPlatformUIManager
import java.util.Date
import java.util.Locale

@Keep
open class ZDPBaseActivity : ZPlatformBaseActivity() {

    /**
     * Lazy, so the preference helper is fetched on first use inside onCreate rather than while the
     * activity is being constructed.
     */
    val prefUtil: ZohoDeskPrefUtil by lazy { ZohoDeskPrefUtil.getInstance(this) }

    override fun getDataBridge(): ZPlatformUIManager.GetDataBridge =
        ZDPortalPlatformDataBridge(
            this, listOf(
                "ASAP_COMMUNITY.dat",
                "ASAP_KB.dat",
                "ASAP_TICKETS.dat"
            )
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the platform builds its screens with this locale. Falls
        // back to the device default when none is configured.
        ZPlatformConfiguration.setLocale(
            (DeskCommonUtil.getInstance().locale ?: Locale.getDefault()))
        supportActionBar?.hide()
        // Masking keeps only the night bits of uiMode, dropping the UI mode type bits.
        DeskCommonUtil.getInstance().nightModeFlags = resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        window.statusBarColor = DeskCommonUtil.getInstance().currentThemeBuilder.getColorPrimaryDark()
        val disableScreenShot = DeskCommonUtil.getInstance().isScreenShotDisabled
        if (disableScreenShot) {
            // FLAG_SECURE is applied before the superclass creates any content, so every screen of
            // this activity is covered.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        super.onCreate(savedInstanceState)
        // Skipped when the activity is recreated with saved state, so the root screen is inflated
        // only on a fresh launch.
        if (savedInstanceState == null) {
            // Clear the image cache at most once a day
            val currentTime = Date().time
            // 86400000 ms is 24 hours. A clear at time T blocks further clears until a launch
            // after T + 86400000.
            if (currentTime - prefUtil.cacheClearedTime > 86400000L) {
                zPlatformUIManager.clearGlideCache(this)
                prefUtil.cacheClearedTime = Date().time
            }
            // When loadNextScreen stays false, the drawer screen is inflated and rootScreen only
            // travels as "asapScreenKey" in the bundle.
            var loadNextScreen = false
            var rootScreen = "kbCategoryListScreen"
            val bundle = Bundle()
            val launchType = intent.getStringExtra("onLangChanged")
            if (launchType != null) {
                when (launchType) {
                    "home" -> {
                        rootScreen = "ASAPHomeWithHeaderScreen"
                        loadNextScreen = true
                    }

                    "addTopic" -> {
                        rootScreen = "communityTopicEditorScreen"
                        loadNextScreen = true
                    }

                    "tickets" -> {
                        // The ticket id and number are added only for a single-notification
                        // launch. In both cases loadNextScreen stays false, so the drawer screen
                        // is inflated with the dashboard key.
                        if (intent.getBooleanExtra("singleNotif", false)) {
                            bundle.putString("ticketId", intent.getStringExtra("ticketId"))
                            bundle.putString("ticketNumber", intent.getStringExtra("ticketNumber"))
                            bundle.putString("currentModuleId", ZDPCommonConstants.TICKETS_ID)

                        }
                        bundle.putString("currentModuleId", ZDPCommonConstants.TICKETS_ID)
                        rootScreen = "ticketDashboardScreen"
                    }

                    "Solutions" -> {
                        val permalink = intent.getStringExtra("kbPermaLink")
                        val isCategory = intent.getBooleanExtra("isCategory", false)
                        if (permalink != null) {
                            bundle.putString("kbPermaLink", permalink)
                            bundle.putBoolean("isCategory", isCategory)
                        }
                        // A permalink with isCategory true gives the subcategory list, a permalink
                        // alone gives article detail, and no permalink gives the category list
                        // with no isCategory stored.
                        rootScreen =
                            if (permalink != null && isCategory) "kbSubCategoryListScreen" else if (permalink != null) "kbArticleDetailScreen" else "kbCategoryListScreen"
                        bundle.putString("currentModuleId", ZDPCommonConstants.KB_ID)
                    }

                    "submitTicket" -> {
                        val departmentId = intent.getStringExtra("departmentId")
                        if (departmentId != null) {
                            bundle.putString("departmentId", departmentId)
                            bundle.putString("layoutId", intent.getStringExtra("layoutId"))
                            rootScreen = "ticketPropertyEditorScreen"
                            loadNextScreen = true
                        } else {
                            rootScreen = "ticketDepartmentScreen"
                        }
                    }

                    "Community" -> {
                        val permalink = intent.getStringExtra("kbPermaLink")
                        rootScreen =
                            if (permalink != null) "communityTopicDetailScreen" else "communityCategoryListParentScreen"
                        permalink?.let { bundle.putString("kbPermaLink", it) }
                        val communityTopicId = intent.getStringExtra("communityTopicId")
                        communityTopicId?.let { bundle.putString("communityTopicId", it) }
                        // Each later assignment overrides the earlier one: isAddTopic beats a
                        // topic id, which beats the permalink choice, and isMyTopics below beats
                        // all. For example, topic id "x" with both flags false gives
                        // communityTopicDetailScreen.
                        rootScreen =
                            if (intent.getBooleanExtra("isAddTopic", false)) "communityTopicEditorScreen" else if (communityTopicId != null) "communityTopicDetailScreen" else rootScreen
                        if (intent.getBooleanExtra("isMyTopics", false)) {
                            bundle.putString(
                                "userId",
                                ZohoDeskPrefUtil.getInstance(applicationContext).currentUserID
                            )
                            rootScreen = "communityTagsTopicListScreen"
                        }
                        bundle.putString("currentModuleId", ZDPCommonConstants.COMMUNITY_ID)
                    }
                }
            }
            bundle.putString("asapScreenKey", rootScreen)
            ZPlatformConfiguration.setThemeType(DeskCommonUtil.getInstance().themeType)
            // The second argument is the screen actually inflated; the bundle carries the chosen
            // key either way.
            inflatePlatformFragment(
                bundle,
                if (loadNextScreen) rootScreen else "asapDrawerNavigationScreen"
            )
        }
    }

    override fun onZPlatformAction(
        screenId: String,
        actionKey: String,
        data: ZPlatformPatternData?,
        passData: () -> Bundle?
    ): Boolean {
        if (actionKey == "articleShareViewClicked") {
            // passData is invoked only for this action. A missing bundle or URL becomes an empty
            // string passed to handleShare.
            val args = passData()
            val url = args?.getString("urlToShare") ?: ""
            DeskCommonUtil.getInstance().handleShare(url, this)
            return true
        }
        // Any other action key returns false, so this activity does not mark it as handled.
        return false
    }
}
