/*
 * Failure callback for the list view model that emits the UI state type as Failure on sdkEvents,
 * carrying no load-more flag.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.Failure

internal class ViewStateForwarder(private val viewModel: ListViewModel): (ZPUIStateType) -> Unit {

    override fun invoke(uiStateType: ZPUIStateType) {
        viewModel.sdkEvents.call(Failure(uiStateType))
    }
}
