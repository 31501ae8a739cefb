package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.LoadMoreSuccess

/**
 * EditListItemsCallback: Callback for handling the successful loading of edit list items
 *
 * This callback posts the newly loaded edit list items as a load-more success event
 *
 * @param viewModel The ViewModel associated with the edit list screen
 */
class EditListItemsCallback(private val viewModel: EditListViewModel) :
    (ArrayList<ZPlatformContentPatternData>) -> Unit {

    /**
     * Invoked when edit list items are successfully loaded
     *
     * @param edListItems The list of loaded edit list item data
     */
    override fun invoke(edListItems: ArrayList<ZPlatformContentPatternData>) {

        // Posted as LoadMoreSuccess with the flag fixed at false, so every batch from this
        // callback carries the same flag.
        viewModel.sdkEvents.call(LoadMoreSuccess(edListItems, false))

    }
}
