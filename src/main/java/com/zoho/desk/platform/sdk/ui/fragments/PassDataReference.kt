package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

/**
 * Returns a reference to [ZPlatformBaseFragment.passData] of this fragment,
 * giving callers an on-demand way to retrieve the result bundle.
 */
internal fun ZPlatformBaseFragment.passDataReference(): () -> Bundle = this::passData
