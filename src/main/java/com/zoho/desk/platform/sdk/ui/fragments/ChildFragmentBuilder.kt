/*
 * Builds a child fragment for a screen UID from the navigator's cached screen settings, and
 * returns null when the UID is unknown.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import com.zoho.desk.platform.sdk.navigation.PlatformNavigator

class ChildFragmentBuilder (private val navigator: PlatformNavigator): Function2<String, Bundle?, ZPlatformBaseFragment?> {
    override fun invoke(screenUID: String, arguments: Bundle?): ZPlatformBaseFragment? {
        // Only build when the screen is known to the cached UI data
        if (navigator.dataProvider.settings.screensByUid?.get(screenUID) == null) return null
        // The UID is looked up a second time; a null map or a missing entry gives null here too.
        return navigator.dataProvider.settings.screensByUid?.get(screenUID)?.let {
            navigator.buildFragment(it, arguments, true, false, false)
        }
    }
}
