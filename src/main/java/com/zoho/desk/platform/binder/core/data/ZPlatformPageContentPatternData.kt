package com.zoho.desk.platform.binder.core.data

import android.os.Bundle

/** A page of a tab-and-pager item: the screen (rUid) shown in it, its arguments and its title. */
open class ZPlatformPageContentPatternData(
    uniqueId: String,
    val screenId: String,
    var bundle: Bundle? = null,
    var pageTitle: String? = null
) : ZPlatformPatternData(uniqueId) {
    /** The page's arguments. */
    fun setData(bundle: Bundle?) = apply { this.bundle = bundle }
}
