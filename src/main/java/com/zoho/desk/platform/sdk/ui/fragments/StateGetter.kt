/*
 * Returns the fragment's saved view state bundle, read fresh on each call.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

class StateGetter (private val fragment: ZPlatformBaseFragment): Function0<Bundle?> {
    override fun invoke(): Bundle? {
        return fragment.viewStateBundle
    }

}
