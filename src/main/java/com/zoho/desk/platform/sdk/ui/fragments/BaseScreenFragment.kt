package com.zoho.desk.platform.sdk.ui.fragments

import android.view.ViewGroup

/** A screen drawn over the whole of its view: topContainer is the view its container segment goes to. */
abstract class BaseScreenFragment : ZPlatformBaseFragment() {
    var topContainer: ViewGroup? = null
}
