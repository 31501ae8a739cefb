/*
 * Builds and drives the side menu list. The list holds a header cell with the app label, then one
 * cell per entry of the side menu map, and the cell of the currently selected module is styled
 * differently. The selected module is stored in zdpCommonUtil, not here. Clicking a menu item
 * records the old selection in previousModuleId, stores the new one and opens that module's screen
 * in place of the current one. A later back-stack resume result swaps the two selections back.
 * Results from other screens can change the selection and the community category ids;
 * swapCommunityCategory parks those ids or restores them as the selection moves away from or back
 * to the community module, and getBundle passes them to the topic editor.
 */
package com.zoho.desk.asap.common.databinders

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class SideMenuListBinder(context: Context) : ZDPortalListBinder(context) {
    /**
     * Keyed by module id, each value pairs a drawable resource id with a label; a LinkedHashMap
     * keeps insertion order, which becomes the menu order. It is reloaded on every initialize.
     */
    private var sideMenuItems : LinkedHashMap<String, Pair<Int, String>>? = null
    /**
     * Current community category and subcategory, forwarded to the topic editor by getBundle.
     */
    private var communityCategoryId : String? = null
    private var communitySubCategoryId : String? = null
    /**
     * Parked copies kept while a module other than community is selected.
     */
    private var savedCommunityCategoryId : String? = null
    private var savedCommunitySubCategoryId : String? = null
    /**
     * Makes sure the bundle's currentModuleId is applied only on the first initialize, so a later
     * re-initialization does not undo selections made since.
     */
    private var firstInitialize = true
    /**
     * Module that was selected before the last switch; the back-stack resume result swaps it with
     * the current one.
     */
    private var previousModuleId: String? = null

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        list: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Menu cells carry a Pair of icon resource and label, while the header cell carries the
        // app label itself.
        val items = data.data as? Pair<Int, String>
        var itemLabel = items?.second
        val itemIcon = items?.first
        // For the header cell the label falls back to the data's string form, and itemIcon stays
        // null, so cardIcon is left unset.
        if(items == null) {
            itemLabel = data.data.toString()
        }
        list.forEach {
            when(it.key){
                "zpItemLabel" -> {
                    it.setData(itemLabel)
                }
                "zpTickIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select))
                }
                "cardIcon" -> {
                    itemIcon?.let { intValue -> it.setImageData(drawable = deskCommonUtil.getDrawable(context, intValue)) }
                }

            }
        }
        return list
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Reloaded here so the menu reflects the current set of enabled modules every time the
        // screen initializes.
        sideMenuItems = zdpCommonUtil.getMapForSideMenu()
        if(firstInitialize){
            bundle?.getString("currentModuleId")?.let {
                zdpCommonUtil.setCurrentSelectedModule(it)
            }
            firstInitialize = false
        }
        // reqKeySideMenu and regKeySideMenu are distinct keys with separate handling in
        // onResultData: the first carries a module id, the second a back-stack resume flag.
        navHandler?.subscribeForResult("reqKeySideMenu")
        navHandler?.subscribeForResult("reqCommunityCategId")
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        navHandler?.subscribeForResult("regKeySideMenu")
    }

    // Keeps the community category only while the community module is selected, parking it otherwise
    private fun swapCommunityCategory(){
        if(zdpCommonUtil.getCurrentSelectedModule() != ZDPCommonConstants.COMMUNITY_ID){
            // Parks only when a current category exists; the saved subcategory is overwritten even
            // if the current one is null.
            communityCategoryId?.let { savedCategory ->
                savedCommunityCategoryId = savedCategory
                savedCommunitySubCategoryId = communitySubCategoryId

                communityCategoryId = null
                communitySubCategoryId = null
            }
        }else {
            // Restores only if no category was set in the meantime (for example by a
            // reqCommunityCategId result). Saved values are cleared after use. Example: category
            // c1 is set under community; switching to tickets parks c1; switching back restores c1
            // and empties the parked pair.
            if(communityCategoryId==null) {
                savedCommunityCategoryId?.let { savedCategory ->
                    communityCategoryId = savedCategory
                    communitySubCategoryId = savedCommunitySubCategoryId

                    savedCommunityCategoryId = null
                    savedCommunitySubCategoryId = null
                }
            }
        }
    }

    override fun doPerform(actionKey: String, item: ZPlatformPatternData?) {
        super.doPerform(actionKey, item)
        if(actionKey == "onASAPMenuItemClick"){
            // Tapping the module that is already selected just goes back and returns, without
            // refreshing or swapping ids.
            if(zdpCommonUtil.getCurrentSelectedModule() == item?.uniqueId){
                navHandler?.onBackPressed()
                return
            }
            try {
                when (item?.uniqueId) {
                    // Knowledge base, community and tickets follow one pattern: remember the old
                    // module, select the new one, and open its screen while finishing the current
                    // one.
                    ZDPCommonConstants.KB_ID -> {
                        previousModuleId = zdpCommonUtil.getCurrentSelectedModule()
                        zdpCommonUtil.setCurrentSelectedModule(ZDPCommonConstants.KB_ID)
                        navHandler?.startNavigation(
                            ZPlatformNavigationData()
                                .add()
                                .finishCurrentScreen()
                                .setNavigationKey("kbCategoryListScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.COMMUNITY_ID -> {
                        previousModuleId = zdpCommonUtil.getCurrentSelectedModule()
                        zdpCommonUtil.setCurrentSelectedModule(ZDPCommonConstants.COMMUNITY_ID)
                        navHandler?.startNavigation(
                            ZPlatformNavigationData()
                                .add()
                                .finishCurrentScreen()
                                .setNavigationKey("communityCategoryListParentScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.TICKETS_ID -> {
                        previousModuleId = zdpCommonUtil.getCurrentSelectedModule()
                        zdpCommonUtil.setCurrentSelectedModule(ZDPCommonConstants.TICKETS_ID)
                        navHandler?.startNavigation(
                            ZPlatformNavigationData()
                                .add()
                                .finishCurrentScreen()
                                .setNavigationKey("ticketDashboardScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.SUBMIT_TICKET_ID -> {
                        // When a form to load is configured, the property editor opens directly
                        // with its department and layout ids, and the selected module is left
                        // unchanged. navigated is null when no form is set or navHandler is null,
                        // which triggers the department screen path below.
                        val navigated = if (deskCommonUtil.getFormToLoad() != null){
                            navHandler?.startNavigation(
                                ZPlatformNavigationData()
                                    .add()
                                    .setRequestKey(actionKey)
                                    .finishCurrentScreen()
                                    .passData(getBundle(item!!.uniqueId))
                                    .setNavigationKey("ticketPropertyEditorScreen")
                                    .build())
                        } else null
                        if (navigated == null){
                            previousModuleId = zdpCommonUtil.getCurrentSelectedModule()
                            zdpCommonUtil.setCurrentSelectedModule(ZDPCommonConstants.SUBMIT_TICKET_ID)
                            navHandler?.startNavigation(
                                ZPlatformNavigationData()
                                    .add()
                                    .setRequestKey(actionKey)
                                    .finishCurrentScreen()
                                    .passData(getBundle(actionKey))
                                    .setNavigationKey("ticketDepartmentScreen")
                                    .build()
                            )
                        }
                    }
                    ZDPCommonConstants.ADD_TOPIC_ID -> {
                        // Adding a topic keeps the current selection; the bundle carries whatever
                        // community ids are current.
                        navHandler?.startNavigation(
                            ZPlatformNavigationData()
                                .add()
                                .passData(getBundle(item!!.uniqueId))
                                .finishCurrentScreen()
                                .setNavigationKey("communityTopicEditorScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.LIVE_CHAT_ID -> {
                        (context as? Activity)?.let {
                            zdpCommonUtil.checkAndStartChat(it)
                        }
                    }
                    ZDPCommonConstants.GC_ID -> {
                        (context as Activity?)?.let {
                            deskCommonUtil.getGcInterface()?.startChat(it)
                        }
                    }
                }
                // Runs after every branch, including unknown ids, so community ids are parked or
                // restored for the new selection and the list redraws to move the selected cell.
                swapCommunityCategory()
                uiHandler?.refresh()
            }catch (ex : Exception){}
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey){
            ZDPCommonConstants.ADD_TOPIC_ID -> {
                communityCategoryId?.let {
                    bundle.putString("communityCategId", it)
                }
                communitySubCategoryId?.let {
                    bundle.putString("communitySubCategoryId", it)
                }
            }
            ZDPCommonConstants.SUBMIT_TICKET_ID -> {
                // The form pair's first value is the department id and the second is the layout
                // id; with no form the bundle is returned unchanged.
                val formData = deskCommonUtil.getFormToLoad() ?: return bundle
                bundle.putString("departmentId", formData.first)
                bundle.putString("layoutId", formData.second)
            }
        }
        return bundle
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listKey: String?,
        refresh: Boolean
    ) {
        // The list is rebuilt from scratch on every call, and listKey and refresh are not used.
        // Example: with two map entries and the second one selected, the result is header,
        // defaultCell, selectedCell.
        currentListData.clear()
        currentListData.add(
            ZPlatformContentPatternData(
                "11101",
                ZDPCommonUtil.getInstance(context).getAppLabel(context),
                "headerCell"
            )
        )
        sideMenuItems?.forEach { (k, v) ->
            currentListData.add(
                ZPlatformContentPatternData(k,
                    v,
                    if(zdpCommonUtil.getCurrentSelectedModule() == k) "selectedCell" else "defaultCell"
                )
            )
        }
        onListSuccess(currentListData)
    }

    /**
     * Unlike doPerform, this override does not call super.
     */
    override fun onResultData(requestKey: String, bundle: Bundle?) {
        if(requestKey == "regKeySideMenu"){
            // Acts only when the flag is true (getBoolean returns false when it is missing). It
            // swaps the current and previous modules, so with previous KB and current tickets, a
            // resume makes KB current and tickets previous.
            bundle?.getBoolean("resumeFromBackStack")?.takeIf { it }?.let {
                val value = zdpCommonUtil.getCurrentSelectedModule()
                zdpCommonUtil.setCurrentSelectedModule(previousModuleId)
                previousModuleId = value
                uiHandler?.refresh()
            }
        }else if(requestKey == "reqKeySideMenu"){
            // A module id in the result becomes the selection, and the old one is recorded; the
            // swap below runs even when the bundle has no id.
            bundle?.getString("currentModuleId")?.let {
                previousModuleId = zdpCommonUtil.getCurrentSelectedModule()
                zdpCommonUtil.setCurrentSelectedModule(it)
                uiHandler?.refresh()
            }
            swapCommunityCategory()
        }else if(requestKey == "reqCommunityCategId"){
            // The category is replaced by whatever the result carries, so a result without a
            // category clears the current one.
            communityCategoryId = bundle?.getString("communityCategId")
            if(bundle?.getString("communityCategId") != null){
                 communitySubCategoryId = null
            }
            // The subcategory is likewise taken straight from the result and becomes null when
            // absent.
            communitySubCategoryId = bundle?.getString("communitySubCategoryId")
        }else if (requestKey == ZDPCommonConstants.ADD_TOPIC_ID){

        }
    }
}
