package com.zoho.desk.platform.binder.core.handlers

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData

/** What a binder asks of its screen's navigation. */
interface ZPlatformOnNavigationHandler {
    fun onBackPressed()
    fun startNavigation(builder: ZPlatformNavigationData)
    /** Navigates by the last tapped item's action, with no key. */
    fun startNavigation()
    /** Sets a result for the screen that listens for requestKey. */
    fun setResult(requestKey: String, data: Bundle)
    /** Sets a result for the screen this one is nested in. */
    fun setParentResult(requestKey: String, data: Bundle)
    /** Sets a result, then closes this screen. */
    fun setResultAndFinish(requestKey: String, data: Bundle)
    /** Results set under requestKey reach this binder's onResultData. */
    fun subscribeForResult(requestKey: String)
    /** Draws the screen again from its UI data. */
    fun restartFragment()
}
