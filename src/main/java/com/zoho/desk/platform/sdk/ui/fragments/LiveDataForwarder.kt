/*
 * Posts a LiveData and its observer callback to the view model's observer event stream, and does
 * nothing when there is no view model.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import androidx.lifecycle.LiveData

class LiveDataForwarder (private val fragment: ZPlatformBaseFragment): Function1<Pair<LiveData<Any>, (Any?) -> Unit>, Unit> {
    override fun invoke(pair: Pair<LiveData<Any>, (Any?) -> Unit>) {
        fragment.viewModel?.liveDataObserverEvents?.post(pair as Pair<LiveData<Any?>, (Any?) -> Unit>)
    }

}
