/*
 * Function object that posts each given state to a view model's uiStateType, matching
 * initialize2's onStateChange parameter type.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class UiStateSetter(private val viewModel: PlatformViewModel) : (ZPUIStateType) -> Unit {
    override fun invoke(stateType: ZPUIStateType) {
        viewModel.uiStateType.postValue(stateType)
    }
}
