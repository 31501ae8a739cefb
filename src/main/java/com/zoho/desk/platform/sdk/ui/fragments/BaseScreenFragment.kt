package com.zoho.desk.platform.sdk.ui.fragments

import android.view.ViewGroup

/** A screen drawn over the whole of its view: topContainer is that root view. */
abstract class BaseScreenFragment : ZPlatformBaseFragment() {
    var topContainer: ViewGroup? = null
}
