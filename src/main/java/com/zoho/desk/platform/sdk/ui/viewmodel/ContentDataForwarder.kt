/*
 * Callback object that hands one content pattern item to the list view model by emitting it as
 * Success on sdkEvents.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.Success

internal class ContentDataForwarder(private val viewModel: ListViewModel) : (ZPlatformContentPatternData) -> Unit {

    override fun invoke(data: ZPlatformContentPatternData) {
        viewModel.sdkEvents.call(Success(data))
    }
}
