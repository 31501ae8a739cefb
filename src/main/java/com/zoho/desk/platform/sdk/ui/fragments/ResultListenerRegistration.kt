package com.zoho.desk.platform.sdk.ui.fragments

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

/**
 * Returns a callback that registers a result listener for a request key on [fragmentManager],
 * handing each received result to the fragment's view model.
 *
 * @param fragmentManager The manager the listener is registered on.
 * @param lifecycleOwner  The owner that scopes the listener.
 */
internal fun ZPlatformBaseFragment.registerResultListener(
    fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner
): (String) -> Unit = { requestKey: String ->
    viewModel?.addRequestKey(requestKey)
    dispatchToParent(requestKey, false)
    fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { key, result ->
        viewModel?.onResultData(key, result)
    }
}
