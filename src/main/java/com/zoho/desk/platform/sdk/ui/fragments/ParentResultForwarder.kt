package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

/**
 * ParentResultForwarder forwards fragment results to parent ZPlatformBaseFragment.
 * It extracts the parent fragment and calls deliverResultData if the parent is a ZPlatformBaseFragment.
 */
internal class ParentResultForwarder(
    private val fragment: ZPlatformBaseFragment
) : (Pair<String, Bundle>) -> Unit {
    
    override fun invoke(p1: Pair<String, Bundle>) {
        (fragment.parentFragment as? ZPlatformBaseFragment)?.let {
            // Results are dropped when the parent is missing or not a ZPlatformBaseFragment. first
            // is the key and second the bundle.
            it.deliverResultData(p1.first, p1.second)
        }
    }
}
