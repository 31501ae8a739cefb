package com.zoho.desk.platform.sdk.ui.fragments

/**
 * Returns a callback that adds a request key to the fragment's result keys
 * unless it is already present.
 */
internal fun ZPlatformBaseFragment.addRequestKey(): (String) -> Unit = { requestKey: String ->
    if (!fragmentResultKeys.contains(requestKey)) {
        // The set ignores duplicates, so the check only skips a redundant add.
        fragmentResultKeys.add(requestKey)
    }
}
