/*
 * Multi-select version of a bottom-sheet pick list that tracks chosen string ids in one shared
 * list. initialize seeds that list from a comma-separated bundle value before handing over to the
 * superclass. Each "selectLookupItem" action toggles an item's id in the list and swaps in a row
 * copy with or without the "selectedCell" pattern. "doneSelection" returns the list as
 * "selectedValues", and isSelected answers from the same list. Other actions go to the superclass.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTicketMultiSelectBottomSheetBinder(con: Context): ZDPBottomSheetPickListBinder(con) {

    /**
     * Ids arrive from the bundle as strings, so membership checks compare string values.
     */
    private val selectedItemsList = ArrayList<String>()
    var con: Context = con

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        if (actionKey == "selectLookupItem") {
            val clickedItem = data as? ZPlatformContentPatternData
            clickedItem?.let {
                // Keeps a snapshot of the rows as they were before this toggle.
                oldListData.clear()
                oldListData.addAll(currentListData)
                // When no row's data matches, find gives null, indexOf(null) gives -1, and the
                // next line falls back to index 0.
                var indexOfItem = currentListData.indexOf(currentListData.find { item -> it.data == item.data })
                indexOfItem = if (indexOfItem >= 0) indexOfItem else 0
                val clickedItemModel = ZPlatformContentPatternData(
                    clickedItem.uniqueId, clickedItem.data, clickedItem.patternKey, clickedItem.section
                )
                // Only String data changes the selection; other data reinserts an unchanged copy.
                if (clickedItem.data is String) {
                    val id = clickedItem.data as String
                    if (selectedItemsList.contains(id)) {
                        clickedItemModel.patternKey = null
                        selectedItemsList.remove(id)
                    } else {
                        clickedItemModel.patternKey = "selectedCell"
                        selectedItemsList.add(id)
                    }
                }
                // Replaces the row in place so its position stays the same for updateData.
                currentListData.removeAt(indexOfItem)
                currentListData.add(indexOfItem, clickedItemModel)
                uiHandler?.updateData(clickedItemModel, indexOfItem)
            }
        } else if (actionKey == "doneSelection") {
            navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                putStringArrayList("selectedValues", selectedItemsList)
            })
        } else super.doPerform(actionKey, data)
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Set before super.initialize runs.
        needDoneBtn = true

        bundle?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let {
            // For example, "a,b" adds "a" and "b", while an empty string adds nothing.
            if (it.isNotEmpty()) selectedItemsList.addAll(it.split(","))
        }

        super.initialize(bundle, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun isSelected(key: String): Boolean {
        return selectedItemsList.contains(key)
    }
}
