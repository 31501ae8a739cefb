package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import androidx.fragment.app.setFragmentResult

/**
 * FragmentResultHandler hands a request key and its result bundle to the fragment.
 */
internal class FragmentResultHandler(
    private val fragment: ZPlatformBaseFragment
) : (Pair<String, Bundle>) -> Unit {
    
    override fun invoke(p1: Pair<String, Bundle>) {
        // first is the request key and second is the result bundle.
        fragment.setFragmentResult(p1.first, p1.second)
    }
}
