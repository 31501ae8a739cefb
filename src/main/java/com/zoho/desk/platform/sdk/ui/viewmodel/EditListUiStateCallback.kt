package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.util.LoadMoreFailure

/**
 * EditListUiStateCallback: Callback for handling UI state changes in the edit list screen
 *
 * This callback is used to handle failures and update the UI state accordingly
 *
 * @param viewModel The ViewModel associated with the edit list screen
 */
class EditListUiStateCallback(
    private val viewModel: EditListViewModel
) : (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit {
    /**
     * Invoked when a UI state change occurs
     *
     * @param errorType The type of error or state change that occurred
     */
    override fun invoke(errorType: ZPlatformUIProtoConstants.ZPUIStateType) {
        // Failures are posted as LoadMoreFailure with the flag fixed at false, matching
        // EditListItemsCallback.
        viewModel.sdkEvents.call(LoadMoreFailure(errorType, false))
    }
}
