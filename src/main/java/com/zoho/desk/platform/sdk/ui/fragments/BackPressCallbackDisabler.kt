/*
 * Clears the fragment's last action, turns off the back callback of any parent base fragment, then
 * runs backClicked.
 */
package com.zoho.desk.platform.sdk.ui.fragments

class BackPressCallbackDisabler (private val fragment: ZPlatformBaseFragment): Function0<Unit> {
    override fun invoke() {
        fragment.lastAction = null
        (fragment.parentFragment as? ZPlatformBaseFragment)?.backPressedCallback?.isEnabled = false
        fragment.backClicked()
    }

}
