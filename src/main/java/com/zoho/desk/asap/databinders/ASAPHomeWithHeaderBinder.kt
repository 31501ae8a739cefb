/*
 * Drives the portal's home list. initialize asks the platform to render the header and item
 * segments. The header binding fills in the app name, a description and the search entry, and the
 * list holds one card for each module id that is in both ZDPCommonUtil's side-menu map and
 * menuItems. A tap on the search entry navigates to global search. A tap on a card either starts
 * live chat or guided-conversation chat directly, or opens the drawer screen with a bundle that
 * names the module and its first screen.
 */
package com.zoho.desk.asap.databinders

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.utils.ZDPHomeMenuItem
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * The portal's home screen (ASAPHomeWithHeaderScreen): a header with the app's name and a search
 * entry, then a card for each part of the portal this app has (as ZDPCommonUtil's side-menu map
 * decides). A card opens that part in the portal's drawer screen, or starts the chat.
 */
class ASAPHomeWithHeaderBinder(c: Context) : ZDPortalListBinder(c) {

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The base initialize runs before the segments are rendered. No data is loaded here, so
        // onSuccess is called at once and onFail is never called.
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        listUIHandler.renderSegmentUI(ZPSegmentType.listHeader)
        listUIHandler.renderSegmentUI(ZPSegmentType.listItem)
        onSuccess()
    }

    override fun getZPlatformListHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ): Boolean {
        // The header is always the single "homeHeader" pattern, and bindItems fills its views; the
        // callback runs before this method returns.
        onHeaderSuccess(ZPlatformContentPatternData("homeHeader"))
        return true
    }

    /**
     * Views whose keys are not matched here are returned unchanged.
     */
    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpHomeTitle" -> it.setData(zdpCommonUtil.getAppLabel(context))
                "zpHomeDesc" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_home_desc))
                "zpHomeSearchLabel" -> it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_search))
                "zpHomeSearchIcon" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search))
            }
        }
        return items
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        searchText: String?,
        isLoadMore: Boolean
    ) {
        // Clearing the list first keeps a reload from adding every card a second time.
        currentListData.clear()
        // An id with no entry in menuItems is skipped. For example, side-menu keys kb, tickets and
        // attachments yield two cards, because ATTACHMENTS_ID has no card.
        zdpCommonUtil.getMapForSideMenu().keys.forEach { id ->
            menuItems[id]?.let { currentListData.add(ZPlatformContentPatternData(id, it)) }
        }
        // With no module in this app the header and its search still show.
        onListSuccess(currentListData)
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // A row whose data is not a ZDPHomeMenuItem is returned unbound.
        val item = data.data as? ZDPHomeMenuItem ?: return items
        items.forEach {
            when (it.key) {
                "cardIcon" -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, item.iconId))
                "zpHomeMenuTitle" -> it.setData(deskCommonUtil.getString(context, item.titleRes))
                "zpHomeMenuDesc" -> it.setData(deskCommonUtil.getString(context, item.descRes))
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The base class sees every action first, and this method then adds the home screen's own
        // actions.
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpHomeSearch" -> navHandler?.startNavigation(
                ZPlatformNavigationData().add().setNavigationKey("globalSearch").passData(getBundle(actionKey)).build()
            )
            "onHomeMenuClick" -> when (val id = data?.uniqueId) {
                // Starting chat needs an Activity, so when context is not one the tap does
                // nothing.
                ZDPCommonConstants.LIVE_CHAT_ID -> (context as? Activity)?.let { zdpCommonUtil.checkAndStartChat(it) }
                // When no guided-conversation interface has been registered, the safe call makes
                // the tap do nothing.
                ZDPCommonConstants.GC_ID -> (context as? Activity)?.let { deskCommonUtil.gcInterface?.startChat(it) }
                // A tap without a uniqueId is ignored.
                null -> {}
                else -> navHandler?.startNavigation(
                    ZPlatformNavigationData().add().setNavigationKey("asapDrawerNavigationScreen")
                        .passData(getBundle(actionKey).apply { putModuleStart(this, id) }).build()
                )
            }
        }
    }

    /** The drawer screen opens the module's first screen (asapScreenKey) with the module selected. */
    private fun putModuleStart(bundle: Bundle, id: String) {
        bundle.putString("currentModuleId", id)
        val formToLoad = deskCommonUtil.getFormToLoad()
        // The live-chat and GC ids never reach this method. Any other id not listed in the when,
        // including SUBMIT_TICKET_ID, takes the else branch, so a fixed form sends it to the
        // property editor.
        bundle.putString(
            "asapScreenKey", when (id) {
                ZDPCommonConstants.KB_ID -> "kbCategoryListScreen"
                ZDPCommonConstants.COMMUNITY_ID -> "communityCategoryListParentScreen"
                ZDPCommonConstants.TICKETS_ID -> "ticketDashboardScreen"
                ZDPCommonConstants.ADD_TOPIC_ID -> "communityTopicEditorScreen"
                else -> if (formToLoad != null) "ticketPropertyEditorScreen" else "ticketDepartmentScreen"
            }
        )
        // Only the submit-ticket card passes the fixed form. For example, a formToLoad of ("d1",
        // "l1") puts departmentId d1 and layoutId l1 into the bundle.
        formToLoad?.takeIf { id == ZDPCommonConstants.SUBMIT_TICKET_ID }?.let {
            bundle.putString("departmentId", it.first)
            bundle.putString("layoutId", it.second)
        }
    }

    /**
     * menuItems holds seven entries, and its keys decide which module ids can ever become cards.
     */
    companion object {
        /** The card of each module: its icon, its title and what it offers. */
        private val menuItems = mapOf(
            ZDPCommonConstants.KB_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_kb, R.string.DeskPortal_Dashboard_helpcenter_title, R.string.DeskPortal_Dashboard_helpcenter_desc),
            ZDPCommonConstants.COMMUNITY_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_community, R.string.DeskPortal_Dashboard_community_title, R.string.DeskPortal_Dashboard_community_desc),
            ZDPCommonConstants.SUBMIT_TICKET_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_add_ticket, R.string.DeskPortal_Dashboard_addticket_title, R.string.DeskPortal_Dashboard_addticket_desc),
            ZDPCommonConstants.ADD_TOPIC_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_add_topic, R.string.DeskPortal_Community_addTopic_title, R.string.DeskPortal_Dashboard_addtopic_desc),
            ZDPCommonConstants.TICKETS_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_tickets, R.string.DeskPortal_Dashboard_myticket_title, R.string.DeskPortal_Dashboard_myticket_desc),
            ZDPCommonConstants.LIVE_CHAT_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_chat, R.string.DeskPortal_Dashboard_livechat_homeTitle, R.string.DeskPortal_Dashboard_livechat_desc),
            ZDPCommonConstants.GC_ID to ZDPHomeMenuItem(R.drawable.zdp_ic_home_menu_gc, R.string.DeskPortal_Dashboard_gc_homeTitle, R.string.DeskPortal_Dashboard_gc_desc)
        )
    }
}
