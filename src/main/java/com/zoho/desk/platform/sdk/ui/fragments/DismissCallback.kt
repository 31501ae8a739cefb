/*
 * Dismiss listener that calls backClicked whether or not a button caused the dismissal.
 */
package com.zoho.desk.platform.sdk.ui.fragments

class DismissCallback (private val fragment: ZPlatformBaseFragment): Function1<Boolean, Unit> {
    override fun invoke(isButtonPressed: Boolean) {
        fragment.backClicked()
    }

}
