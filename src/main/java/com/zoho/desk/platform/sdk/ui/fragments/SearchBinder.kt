package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/**
 * Binds a list of search-related [ZPlatformViewData] to the search UI.
 *
 * This function delegates to the view model to apply the provided
 * `viewDataList` items and returns its result.
 */
internal fun bindSearch(
    holder: ZPlatformBottomSheetFragment
) = { viewDataList: ArrayList<ZPlatformViewData> ->
    holder.viewModel.bindSearch(viewDataList)
}
