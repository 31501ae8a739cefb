package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import androidx.fragment.app.clearFragmentResult

/**
 * Creates a listener that sets incoming results on the child fragment manager of [fragment],
 * clearing the result for the key afterwards when [clear] is set.
 */
internal fun resultForwarder(
    fragment: ZPlatformBaseFragment,
    clear: Boolean
) = { requestedKey: String, resultData: Bundle ->
    fragment.childFragmentManager.setFragmentResult(requestedKey, resultData)
    if (clear) fragment.clearFragmentResult(requestedKey)
}
