package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/**
 * Binds a list of [ZPlatformViewData] to the bottom sheet top navigation UI.
 *
 * This helper forwards the provided `viewDataList` to the view model
 * and returns its result.
 */
internal fun bindTopNavigation(
    holder: ZPlatformBottomSheetFragment
) = { viewDataList: ArrayList<ZPlatformViewData> ->
    holder.viewModel.bindTopNavigation(viewDataList)
}
