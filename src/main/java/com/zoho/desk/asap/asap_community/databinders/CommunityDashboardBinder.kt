/*
 * Builds the community home screen: a two-page pager of categories and recent topics, with a tab
 * bar and toolbar shown or hidden together. One flag, canShowPagerTitle, drives both.
 * getZPlatformHeaderData sets it from the landing-page preference once topic types load, and
 * changeTabBarVisibility pushes it to the stored views. The pager opens on categories for an
 * "ALLCATEGORY" landing page and on recent topics otherwise. onResultData opens screens that child
 * screens pass on, relays category requests and shows the toolbar progress.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CommunityDashboardBinder(private val c: Context) : ZDPortalDetailsBinder(c, ZDPCommonConstants.COMMUNITY_ID) {

    private var communityRepository = CommunityRepository.getInstance(c)
    /**
     * Tab bar and toolbar holder are captured during binding so changeTabBarVisibility can update
     * them later; null until bound.
     */
    private var tabBarView: ZPlatformViewData? = null
    private var toolbarParent: ZPlatformViewData? = null
    /**
     * False until topic types load, so both bars stay hidden until then.
     */
    private var canShowPagerTitle = false
    private var selectedCategory: CommunityCategoryEntity? = null

    /**
     * Applies the flag to whichever views are bound; views bound later read the same flag.
     */
    private fun changeTabBarVisibility() {
        tabBarView?.let {
            it.hide = !canShowPagerTitle
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, it)
        }
        toolbarParent?.let {
            it.hide = !canShowPagerTitle
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, it)
        }
    }

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "communityTypeTabBar" -> {
                    it.hide = !canShowPagerTitle
                    tabBarView = it
                }
                "community-TabViewPagingLayout" -> {
                    val preference = communityRepository.preference
                    val landingPage = preference?.landingPage ?: ""
                    // Example: "ALLCATEGORY" gives page 0, categories; any other value, or no
                    // preference at all, gives page 1, recent topics.
                    val selectedPage = if (landingPage == "ALLCATEGORY") {
                        0
                    } else {
                        1
                    }
                    it.setData(null, null, selectedPage)
                }
                "categories" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_sections_subheading))
                }
                "communityTopicListScreen" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_lable_recent))
                }
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.find {
            it.key == "topNavigationHolder"
        }?.let {
            toolbarParent = it
            // Hidden until the flag allows it; the base binding runs afterwards, and its list is
            // used when it is not null.
            it.hide = !canShowPagerTitle
        }
        return super.bindTopNavigation(items) ?: items
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // The type list itself is ignored: the fetch only delays the header until it finishes.
        communityRepository.fetchTopicTypes({

            val preference = communityRepository.preference
            val landingPage = preference?.landingPage ?: ""
            // Tabs show only when the landing page is not all-categories.
            canShowPagerTitle = landingPage != "ALLCATEGORY"
            onHeaderSuccess(ZPlatformContentPatternData("", ""))
            changeTabBarVisibility()

        }, {
            // On failure both bars are shown and the failure state is reported.
            canShowPagerTitle = true
            changeTabBarVisibility()
            invokeOnFail(onFail, it)

        })
    }

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData> {
        // Fixed pages whatever recordId and fieldName are; their order matches the 0 and 1
        // selected index in bindItems.
        return ArrayList<ZPlatformPageContentPatternData>().apply {
            add(ZPlatformPageContentPatternData("1", "communityCategoryListScreen").apply {
                pageTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_sections_subheading)
            })
            add(ZPlatformPageContentPatternData("2", "communityTopicChildListScreen").apply {
                pageTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Community_lable_recent)
            })
        }
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // Results under "isBgRefreshing" then reach onResultData and set the toolbar progress.
        navHandler?.subscribeForResult("isBgRefreshing")
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        when (requestKey) {
            "communityPasson" -> {
                // A child screen asks for another screen to open in its place; the bundle is
                // passed on and this screen finishes.
                bundle?.getString("screenId")?.let {
                    val data = ZPlatformNavigationData().passOn().setNavigationKey(it).passData(bundle).finishCurrentScreen().build()
                    navHandler?.startNavigation(data)
                }
                // getBoolean gives false when the key is missing, so a result without the flag
                // also shows both bars.
                bundle?.getBoolean("communityPasson")?.let {
                    if (!it) {
                        canShowPagerTitle = true
                        changeTabBarVisibility()
                    }
                }
            }
            "reqCommunityCategId" -> {
                bundle?.let {
                    // Passed on upward unchanged.
                    navHandler?.setResult("reqCommunityCategId", bundle)
                }
            }
            "isBgRefreshing" -> {
                bundle?.getBoolean("isBgRefreshing")?.let {
                    showHideToolbarProgress(it)
                }
            }

        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // On return to this screen, both category ids are sent as null under
        // "reqCommunityCategId".
        navHandler?.setResult("reqCommunityCategId", Bundle().apply {
            putString("communityCategId", null)
            putString("communitySubCategoryId", null)
        })
    }

    override fun retryAction() {
        super.retryAction()
        // Retry refreshes the whole screen after the base retry.
        uiHandler?.refresh()
    }
}
