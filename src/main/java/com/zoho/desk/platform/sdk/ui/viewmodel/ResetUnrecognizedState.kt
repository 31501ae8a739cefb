/*
 * Function object that posts UNRECOGNIZED to a view model's uiStateType, usable as a plain reset
 * callback.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class ResetUnrecognizedState(private val viewModel: PlatformViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.uiStateType.postValue(ZPUIStateType.UNRECOGNIZED)
    }
}
