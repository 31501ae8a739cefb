package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.Success

/**
 * A callback class for handling successful retrieval of edit list content data.
 *
 * It posts the received data as a success event of the associated view model.
 *
 * @param viewModel The associated [EditListViewModel] instance, providing access to the UI and data.
 */
class EditListContentCallback ( private val viewModel:EditListViewModel):(ZPlatformContentPatternData)->Unit{

    /**
     * Invoked when the data is successfully retrieved.
     *
     * This function posts the received data to the SDK events of the
     * associated [EditListViewModel].
     *
     * @param headerData The [ZPlatformContentPatternData] that was retrieved.
     */
    override fun invoke(headerData: ZPlatformContentPatternData) {

            // Posted as plain Success rather than LoadMoreSuccess, so observers can tell this
            // result apart from list-item loads.
            viewModel.sdkEvents.call(Success(headerData))

    }
}
