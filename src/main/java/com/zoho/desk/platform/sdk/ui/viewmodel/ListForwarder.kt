/*
 * Callback for list loads that emits each delivered list on the view model's sdkEvents as
 * LoadMoreSuccess, paired with the load-more flag fixed at construction.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.LoadMoreSuccess
import java.util.ArrayList

internal class ListForwarder(private val viewModel: ListViewModel, private val loadMore: Boolean): (ArrayList<ZPlatformContentPatternData>) -> Unit {

    override fun invoke(data: ArrayList<ZPlatformContentPatternData>) {
        viewModel.sdkEvents.call(LoadMoreSuccess(data, loadMore))
    }
}
