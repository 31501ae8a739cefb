/*
 * Base list binder for the ticket submission screen that manages top-bar visibility, an in-list
 * search mode and list diffing. Top-bar items stay hidden until isDataLoaded is set, and the
 * choose title shows chooseTitle. The search flow runs through doPerform and onTextChange:
 * zpsearch switches to the search segment, typed text resets fromIdx to 1 and refreshes, and
 * clearSearch or backPress return to the top bar. List updates compare entries only by uniqueId,
 * and needToCloseForm makes a return from the back stack pop this screen too.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context

import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType

abstract class SubmitTicketListBinder(c: Context):
    ZDPortalListBinder(c, ZDPCommonConstants.SUBMIT_TICKET_ID){
    var c: Context = c
    /**
     * While false, the menu, choose title and language holder stay hidden in bindTopNavigation.
     */
    var isDataLoaded = false
    /**
     * When true, coming back to this screen from the back stack presses back again, closing it.
     */
    var needToCloseForm = false

    var totalList = ArrayList<ZPlatformContentPatternData>()

    var chooseTitle: String = ""

    /**
     * Search is off by default, which hides zpsearchicon in bindTopNavigation.
     */
    init { isSearchAllowed = false }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // Called first, so the key-based visibility set below overrides whatever the parent set
        // for these items.
        super.bindTopNavigation(items)
        items.forEach {
            when(it.key){
                "zpMenu" -> it.hide = isHideSideMenu || !deskCommonUtil.isSideMenuEnabled() || !isDataLoaded
                "zpsearchicon" -> it.hide = !isSearchAllowed
                "zpChooseTitle" -> {
                    it.setData(chooseTitle)
                    it.hide = !isDataLoaded
                }
                "zpLanguageHolder" -> it.hide = !deskCommonUtil.isLangChooserEnabled(context) || !isDataLoaded
            }
        }
        return items
    }

    override fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when(it.key){
                "zpsearcheditfield" ->{
                    it.setData(searchString )
                }
                "zpclearicon" ->{
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close))
                }
                "zpback" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back))
                }
            }
        }
        return items
    }

    override fun onTextChange(recordId: String, fieldName: String, s: String?) {
        super.onTextChange(recordId, fieldName, s)
        when(fieldName){
            "zpsearcheditfield" -> {
                // Null text leaves the query alone; any new text restarts paging at index 1 and
                // refreshes.
                if(s!=null) {
                    fromIdx = 1
                    searchString = s
                    uiHandler?.refresh()
                }

            }
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when (actionKey) {
            "zpsearch" -> {
                isSearchEnabled = true
                uiHandler?.renderSegmentUI(ZPSegmentType.search)
            }

            "clearSearch" -> {
                fromIdx = 1
                // An empty query closes the search bar; otherwise only the query is cleared
                val doEnableTopBar = searchString.isNullOrEmpty()
                if (doEnableTopBar) {
                    uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                    isSearchEnabled = false
                } else {
                    uiHandler?.renderSegmentUI(ZPSegmentType.search)
                    uiHandler?.refresh()
                }

                // Reset after the check in both branches: with query "abc", one press clears the
                // text but keeps the search bar, and a second press closes it.
                searchString = ""
            }

            "backPress" -> {
                // Back inside search mode only leaves search and reloads with an empty query;
                // outside it, navigation goes back.
                if (isSearchEnabled) {
                    isSearchEnabled = false
                    searchString = ""
                    uiHandler?.refresh()
                    uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                } else {
                    navHandler?.onBackPressed()
                }
            }

            else ->{
                super.doPerform(actionKey, data)
            }
        }
    }

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // With no previous list every row counts as changed; otherwise both checks match
                // rows by uniqueId alone.
                if (oldListData.isEmpty())
                    return false
                val content = oldListData[oldItemPosition] as ZPlatformContentPatternData
                val newContent = currentListData[newItemPosition] as ZPlatformContentPatternData
                return content.uniqueId == newContent.uniqueId
            }

            override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if (oldListData.isEmpty())
                    return false
                val content = oldListData[oldItemPosition] as ZPlatformContentPatternData
                val newContent = currentListData[newItemPosition] as ZPlatformContentPatternData
                return content.uniqueId == newContent.uniqueId
            }
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        if(needToCloseForm) {
            navHandler?.onBackPressed()
        }
    }


}
