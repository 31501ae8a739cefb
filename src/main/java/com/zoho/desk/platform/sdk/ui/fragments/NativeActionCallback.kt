package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

/** Hands the result of a native action (picker, viewer, writer) to the screen's binders. */
internal class NativeActionCallback(private val fragment: ZPlatformBaseFragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        fragment.deliverResultData(requestKey, result)
    }
}
