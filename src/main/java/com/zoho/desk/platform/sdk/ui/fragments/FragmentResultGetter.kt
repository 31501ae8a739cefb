/*
 * Supplies the fragment's result bundle by calling collectPassData on each call; it may be null.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

class FragmentResultGetter (private val fragment: ZPlatformBaseFragment): Function0<Bundle?> {
    override fun invoke(): Bundle? {
        return fragment.collectPassData()
    }

}
