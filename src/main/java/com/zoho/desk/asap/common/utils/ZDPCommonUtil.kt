/*
 * Acts as a single shared helper for the desk portal screens. It fills ZPlatformViewData lists by
 * matching each view's key (error states, powered-by footer, participant rows) and turns
 * ZDPortalException error codes into UI states and messages. It builds the side menu from the
 * modules whose classes can be loaded and that the preferences enable. It also records presented
 * screens and groups data bridges by module, so that moving into a module flags that module's
 * earlier bridges; callers then check and clear those flags with isAvailableInRemoveList and
 * removeFromRemoveList. getErrorState is the one mapping from error code to state, and
 * getErrorMessage and invokeOnFail both build on it.
 */
package com.zoho.desk.asap.common.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPLocale
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance, and the context given there
 * is kept for the life of the instance.
 */
class ZDPCommonUtil private constructor(private val context: Context) {

    /**
     * One entry is added per saveTheCurrentScreen call, including screens marked notMappable, and
     * duplicates are kept.
     */
    private val listOfScreensPresented = ArrayList<String>()
    /**
     * Starts at "kb", so the first screen that maps to kb does not count as a module switch.
     */
    private var currentModule = "kb"
    private val deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()
    private val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(context)
    /**
     * Maps a module name to the bridges registered while that module was current; this class only
     * creates and appends to these lists and never removes from them.
     */
    private val moduleAndBinderMap = HashMap<String, ArrayList<ZPlatformBaseDataBridge?>>()
    /**
     * Filled on module switches with no check for duplicates, so the same bridge can appear more
     * than once.
     */
    private val listOfBindersNeedToRemove = ArrayList<ZPlatformBaseDataBridge?>()
    /**
     * The renamed JVM accessors keep the property's generated getter and setter from clashing with
     * the explicit getCurrentSelectedModule and setCurrentSelectedModule below.
     */
    @get:JvmName("currentSelectedModuleValue")
    @set:JvmName("currentSelectedModuleValue")
    var currentSelectedModule: String? = null

    fun getCurrentSelectedModule() = currentSelectedModule

    fun setCurrentSelectedModule(module: String?) {
        currentSelectedModule = module
    }

    // Maps the screen to its module; on a module switch, the binders already held for
    // the new module are marked for removal.
    private fun checkAndMapScreenId(screenId: String, bridge: ZPlatformBaseDataBridge?) {
        var tempCurrentModule = "kb"

        // Any screen id not listed, including every kb screen, maps to "kb"; ticketLayoutScreen
        // and ticketDepartmentScreen map to "submitTicket", which is separate from "tickets".
        when (screenId) {
            "ticketDashboardScreen",
            "ticketListScreen",
            "ticketDetailScreen",
            "ticketFilterScreen",
            "ticketConversationListScreen",
            "ticketPropertyListScreen",
            "ticketPropertyEditorScreen" -> tempCurrentModule = "tickets"

            "communityDetailScreen",
            "communityTopicCommentListScreen",
            "communityCategoryListParentScreen",
            "communityTopicDetailScreen",
            "communityCategoryListScreen",
            "communityTopicChildListScreen",
            "communityTopicCollapseListScreen",
            "communityTagsTopicListScreen",
            "communitySubCategoryCollapseListScreen" -> tempCurrentModule = "community"

            "ticketLayoutScreen",
            "ticketDepartmentScreen" -> tempCurrentModule = "submitTicket"

            else -> tempCurrentModule = "kb"
        }

        // Example: the current module is "kb" and ticketListScreen arrives; the module becomes
        // "tickets", and any bridges stored for "tickets" on an earlier visit are queued for
        // removal before the new bridge is stored.
        if (currentModule != tempCurrentModule) {
            currentModule = tempCurrentModule

            val binderList = moduleAndBinderMap[tempCurrentModule]
            binderList?.let {
                listOfBindersNeedToRemove.addAll(it)
            }
        }

        val binderList = moduleAndBinderMap[currentModule]

        // When the module has no list yet, a new list is created holding this bridge; a null
        // bridge is stored as it is.
        binderList?.add(bridge) ?: runCatching {
            moduleAndBinderMap[currentModule] = arrayListOf()
            moduleAndBinderMap[currentModule]?.add(bridge)
        }
    }

    /**
     * Picks a title, message, image and button label for the given state, then writes them into
     * the views whose keys match; views with other keys are left untouched.
     */
    fun bindErrorData(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>,
        serverErrorHeaderRes: Int,
        serverErrorDescRes: String,
        noDataErrorHeader: String,
        addBtnMsg: Int = -1,
        serverErrorImg: Int = if (deskCommonUtil.isDarkTheme) R.drawable.zdp_ic_server_error_night else R.drawable.zdp_ic_server_error,
        noDataErrorDesc: String = "",
        noDataImg: Int
    ): ArrayList<ZPlatformViewData> {
        // For dataError and any other state, the title comes from serverErrorHeaderRes, the
        // message from serverErrorDescRes and the image from serverErrorImg; noData replaces the
        // title with noDataErrorHeader exactly as given.
        var errorTitle = deskCommonUtil.getString(context, serverErrorHeaderRes)
        // noDataErrorDesc survives only in the noData state; its default "" leaves the content
        // view hidden.
        var errorMsg = noDataErrorDesc
        var errorImage = serverErrorImg
        // -1 means no retry button; networkError always sets the reload label, so the button shows
        // in that state.
        var btnLabel = addBtnMsg

        when (uiStateType) {
            ZPlatformUIProtoConstants.ZPUIStateType.networkError -> {
                errorTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Error_message_noInternet)
                errorMsg = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_network_connection_desc)
                errorImage =
                    if (deskCommonUtil.isDarkTheme) R.drawable.zdp_ic_network_error_night else R.drawable.zdp_ic_network_error
                btnLabel = R.string.DeskPortal_Error_message_reload
            }

            ZPlatformUIProtoConstants.ZPUIStateType.noData -> {
                errorImage = noDataImg
                errorTitle = noDataErrorHeader
            }

            else -> errorMsg = serverErrorDescRes
        }

        items.forEach {
            when (it.key) {
                "zpNetworkErrorImage",
                "zpnodataimage",
                "zpDataErrorImage" -> it.setImageData(
                    drawable = deskCommonUtil.getDrawable(
                        context, errorImage
                    )
                )

                "zpNetworkErrorContent",
                "zpnodatacontent",
                "zpDataErrorContent" -> {
                    // Hiding first means the view ends up hidden whenever the message is empty,
                    // whatever its earlier state was.
                    it.isHide = true
                    if (errorMsg != "") {
                        it.setData(data = deskCommonUtil.getString(context, errorMsg))
                        it.isHide = false
                    }
                }

                "zpDataErrorLabel",
                "zpNetworkErrorLabel",
                "zpnodata" -> it.setData(data = errorTitle)

                "zpRetryButton" -> {
                    it.isHide = true
                    if (btnLabel != -1) {
                        it.setData(data = deskCommonUtil.getString(context, btnLabel))
                        it.isHide = false
                    }
                }
            }
        }

        // Returns the same list it was given, changed in place.
        return items
    }

    /**
     * A null user passes null for the name and photo URL to the view setters.
     */
    fun bindParticipantsListItem(user: ASAPUser?, items: ArrayList<ZPlatformViewData>) {
        items.forEach {
            when (it.key) {
                "zpUserImage" -> it.setImageData(
                    placeHolderData = deskCommonUtil.getPlaceHolderText(
                        user?.name
                    ), imageUrl = user?.photoURL
                )

                "zpTopIconWithBorder" -> it.isHide = true
                "participantName" -> it.setData(data = user?.name)
            }
        }
    }

    /**
     * Only the holder's visibility depends on the footer flag; the label and icon views are filled
     * either way.
     */
    fun bindPoweredBy(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpPoweredByHolder" -> it.isHide = !deskCommonUtil.isPoweredByFooterEnabled
                "zpASAP" -> it.setData(data = deskCommonUtil.getString(context, R.string.DeskPortal_Label_asap))
                "zpPoweredBy" -> it.setData(data = deskCommonUtil.getString(context, R.string.DeskPortal_Label_powered_by))
                "zpPoweredByIcon" -> it.setImageData(
                    drawable = deskCommonUtil.getDrawable(
                        context, R.drawable.zdp_ic_powered_by_desk
                    )
                )
            }
        }
        return items
    }

    // Error code 101: no network connection.
    fun checkAndGetErrorMsg(e: ZDPortalException?, msgResId: Int): String? {
        // A null exception or any code other than 101 falls through to msgResId, where -1 means
        // return null.
        return if (e?.errorCode == 101) {
            deskCommonUtil.getString(
                context,
                R.string.DeskPortal_errormsg_no_network_connection_toast
            )
        } else if (msgResId != -1)
            deskCommonUtil.getString(context, msgResId)
        else null
    }

    fun checkAndStartChat(activity: Activity) {
        // Does nothing when no chat interface is registered.
        deskCommonUtil.getChatInterface()?.startChat(activity)
    }

    fun checkForNetworkErrorMessage(e: ZDPortalException?): String? {
        // Same as checkAndGetErrorMsg called with msgResId -1: only code 101 gives a message.
        return if (e?.errorCode == 101) {
            deskCommonUtil.getString(
                context,
                R.string.DeskPortal_errormsg_no_network_connection_toast
            )
        } else null
    }

    /**
     * Uses the context passed in rather than the stored one; if the package lookup throws
     * NameNotFoundException, the dashboard menu title string is returned instead.
     */
    fun getAppLabel(context: Context): String {
        return try {
            context.packageManager
                .getApplicationInfo(context.applicationInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }?.let {
            context.packageManager.getApplicationLabel(it).toString()
        } ?: deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_title_menu)
    }

    fun getBundleForPickList(
        map: LinkedHashMap<String, String>?,
        screenTitle: String,
        selectedId: String?
    ) =
        Bundle().apply {
            // A LinkedHashMap is serializable, so its entry order is kept in the bundle; a null
            // map is stored as null.
            putSerializable(
                "pickListData", map
            )
            putString("screenTitle", screenTitle)
            putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID, selectedId)
        }

    fun getDisplayLanguage(language: String): String {
        try {
            // A matching portal locale name is used first; otherwise Java names the language in
            // its own tongue, for example "fr" gives "français".
            return prefUtil.locales.firstOrNull { it.locale == language }?.name
                ?: Locale(language).let {
                    it.getDisplayLanguage(it)
                }
        } catch (e: Exception) {
        }
        // Reached only when the lookup throws, in which case the code itself is returned.
        return language
    }

    fun getErrorMessage(
        e: ZDPortalException?,
        msgResCode: Int,
        msgNetwork: Int,
        msgNoData: Int
    ): Int {

        // Example: errorCode 104 returns msgNoData, 101 returns msgNetwork, and a null exception
        // returns msgResCode.
        val errorState = getErrorState(e)
        return when (errorState) {
            ZPlatformUIProtoConstants.ZPUIStateType.networkError -> msgNetwork
            ZPlatformUIProtoConstants.ZPUIStateType.noData -> msgNoData
            else -> msgResCode
        }
    }

    // Error code 104: no data; 101: no network connection.
    fun getErrorState(e: ZDPortalException?): ZPlatformUIProtoConstants.ZPUIStateType {
        // A null exception or any code other than 104 and 101 is treated as dataError.
        return when {
            e?.errorCode == 104 -> ZPlatformUIProtoConstants.ZPUIStateType.noData

            e?.errorCode == 101 ->
                ZPlatformUIProtoConstants.ZPUIStateType.networkError

            else -> ZPlatformUIProtoConstants.ZPUIStateType.dataError
        }
    }

    /**
     * Returns "" when no portal locale matches; unlike getDisplayLanguage it has no fallback.
     */
    fun getLanguageFromLocale(locale: String): String =
        prefUtil.locales.firstOrNull { it.locale == locale }?.name ?: ""

    /**
     * Entries follow the order of prefUtil.locales; if a locale code repeats, the later name
     * overwrites the earlier one but keeps the first position.
     */
    fun getMapForLangMenu() = LinkedHashMap<String, String>().apply {
        prefUtil.locales?.forEach {
            put(it.locale, it.name)
        }
    }

    /**
     * Insertion order sets the menu order: KB, community, submit ticket, add topic, tickets, live
     * chat, GC. Each entry maps a menu id to its icon and label.
     */
    fun getMapForSideMenu(): LinkedHashMap<String, Pair<Int, String>> {
        return LinkedHashMap<String, Pair<Int, String>>().apply {

            if (isKBAvailable()) {
                put(
                    ZDPCommonConstants.KB_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_kb,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Dashboard_helpcenter_title
                        )
                    )
                )
            }

            if (isCommunityAvailable()) {
                put(
                    ZDPCommonConstants.COMMUNITY_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_community,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Dashboard_community_title
                        )
                    )
                )
            }

            if (isAddTicketAvailable()) {
                put(
                    ZDPCommonConstants.SUBMIT_TICKET_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_add_ticket,
                        deskCommonUtil.getString(
                            context, R.string.DeskPortal_Dashboard_addticket_title
                        )
                    )
                )
            }

            // Add topic also needs a signed-in user, even when the community is visible to guests.
            if (isCommunityAvailable() && prefUtil.isUserSignedIn && deskCommonUtil.isAddTopicEnabled) {
                put(
                    ZDPCommonConstants.ADD_TOPIC_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_add_topic,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_addTopic_title
                        )
                    )
                )
            }

            if (isMyTicketsAvailable()) {
                put(
                    ZDPCommonConstants.TICKETS_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_tickets,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_myticket_title)
                    )
                )
            }

            // isChatAllowedByBusinessHours is false when no chat interface exists, so live chat
            // needs a registered interface as well.
            if (prefUtil.isLiveChatInitiated && isChatAllowedByBusinessHours(context) && deskCommonUtil.isLiveChatEnabled) {
                put(
                    ZDPCommonConstants.LIVE_CHAT_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_chat,
                        deskCommonUtil.getString(
                            context, R.string.DeskPortal_Dashboard_livechat_homeTitle
                        )
                    )
                )
            }

            // Either Zia flag is enough, but the chatbot switch must also be on.
            if ((prefUtil.isZiaGuideEnabled || prefUtil.isZiaBotEnabled) && deskCommonUtil.isChatBotEnabled) {
                put(
                    ZDPCommonConstants.GC_ID,
                    Pair(
                        R.drawable.zdp_ic_home_menu_gc,
                        deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_gc_homeTitle)
                    )
                )
            }

        }
    }

    fun invokeOnFail(
        onFail: ((eType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        e: ZDPortalException?,
        isApplyState: Boolean?
    ) {
        // The callback receives only the state that getErrorState derives.
        val errorState = getErrorState(e)
        onFail.invoke(errorState)
    }

    fun isAddTicketAvailable(): Boolean {
        try {
            // If the tickets module class is not on the classpath, loadClass throws and the method
            // returns false, so the feature appears only when that module is bundled.
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket")

            // Guests see submit ticket only when showSubmitTicketForGuest is true; the submit
            // ticket switch must be on in either case.
            if ((prefUtil.showSubmitTicketForGuest() || prefUtil.isUserSignedIn) && deskCommonUtil.isSubmitTicketEnabled) {
                return true
            }

        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Compares with equals, so any queued copy of the bridge counts.
     */
    fun isAvailableInRemoveList(bridge: ZPlatformBaseDataBridge?) =
        listOfBindersNeedToRemove.contains(bridge)

    fun isChatAllowedByBusinessHours(context: Context?): Boolean {
        if (deskCommonUtil.getChatInterface() != null) {
            if (deskCommonUtil.getChatInterface()!!.isChatAllowedInBusinessHours(context)) {
                return true
            }
        }
        return false
    }

    /**
     * True whenever a chat interface is registered, whatever the business hours.
     */
    fun isChatAvailable(): Boolean {
        deskCommonUtil.getChatInterface()?.apply {
            return true
        }
        return false
    }

    fun isCommunityAvailable(): Boolean {
        try {
            // Needs the community class, help-center access (public or signed in), forum
            // visibility and the community switch.
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.ZDPortalCommunity")

            if ((prefUtil.isHelpCenterPublic() || prefUtil.isUserSignedIn) && prefUtil.isForumVisible && deskCommonUtil.isCommunityEnabled) {
                return true
            }

        } catch (e: Exception) {
            return false
        }
        return false
    }

    fun isKBAvailable(): Boolean {
        try {
            // Same pattern as community, but checks KB visibility and the KB switch.
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.ZDPortalKB")

            if ((prefUtil.isHelpCenterPublic() || prefUtil.isUserSignedIn) && prefUtil.isKBVisisble && deskCommonUtil.isKBEnabled) {
                return true
            }

        } catch (e: Exception) {
            return false
        }
        return false
    }

    fun isMyTicketsAvailable(): Boolean {
        try {
            // Unlike submit ticket, this has no guest path: a signed-in user is required.
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.ZDPortalTickets")

            if (prefUtil.isUserSignedIn && deskCommonUtil.isTicketsEnabled) {
                return true
            }

        } catch (e: Exception) {
            return false
        }
        return false
    }

    fun removeFromRemoveList(bridge: ZPlatformBaseDataBridge?) {
        // Removes only the first matching entry, so a bridge queued twice stays flagged after one
        // call.
        listOfBindersNeedToRemove.remove(bridge)
    }

    fun saveTheCurrentScreen(
        screenId: String,
        bridge: ZPlatformBaseDataBridge?,
        notMappable: Boolean
    ) {
        listOfScreensPresented.add(screenId)
        // With notMappable set, the screen is still recorded, but its bridge is not stored and the
        // current module does not change.
        if (!notMappable)
            checkAndMapScreenId(screenId, bridge)
    }

    fun updateViews(vararg views: ZPlatformViewData?): ArrayList<ZPlatformViewData> {
        val listOfView = arrayListOf<ZPlatformViewData>()
        // Null views are dropped, and the others keep their argument order.
        views.forEach { it?.let { listOfView.add(it) } }
        return listOfView
    }

    companion object {
        private var INSTANCE: ZDPCommonUtil? = null
        /**
         * The instance is created on the first call with that call's context; later calls return
         * the same instance and ignore their argument.
         */
        fun getInstance(c: Context): ZDPCommonUtil {
            if (INSTANCE == null) {
                INSTANCE = ZDPCommonUtil(c)
            }
            return INSTANCE!!
        }
    }
}
