/*
 * Failure callback for list loads that emits the UI state type, together with the load-more flag
 * fixed at construction, as LoadMoreFailure on sdkEvents.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.LoadMoreFailure

internal class UiStateFlagForwarder(private val viewModel: ListViewModel, private val flag: Boolean): (ZPUIStateType) -> Unit {

    override fun invoke(idx: ZPUIStateType) {
        viewModel.sdkEvents.call(LoadMoreFailure(idx, flag))
    }
}
