/*
 * Failure callback for the edit-list view model that emits the received UI state type on its
 * sdkEvents as Failure.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.Failure

internal class UiStateForwarder(private val viewModel: EditListViewModel): (ZPUIStateType) -> Unit {

    override fun invoke(idx: ZPUIStateType) {
        viewModel.sdkEvents.call(Failure(idx))
    }
}
