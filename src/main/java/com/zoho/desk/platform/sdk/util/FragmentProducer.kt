package com.zoho.desk.platform.sdk.util

import androidx.fragment.app.Fragment

/**
 * Returns the given [Fragment] each time it is invoked.
 */
internal class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    /**
     * Keeps a strong reference, so the fragment stays reachable while this producer does.
     */
    override fun invoke(): Fragment = fragment
}
