package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

/**
 * Returns a reference to [ZPlatformBaseFragment.onFragmentResult] of this fragment.
 */
internal fun ZPlatformBaseFragment.resultReceiverReference(): (String, Bundle?) -> Unit = this::onFragmentResult
