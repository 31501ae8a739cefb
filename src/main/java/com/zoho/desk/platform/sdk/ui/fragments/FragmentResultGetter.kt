package com.zoho.desk.platform.sdk.ui.fragments

class FragmentResultGetter (private val fragment: ZPlatformBaseFragment): Function0<Any?> {
    override fun invoke(): Any? {
        // Collects the pass data on each call; the result may be null.
        return fragment.collectPassData()
    }

}
