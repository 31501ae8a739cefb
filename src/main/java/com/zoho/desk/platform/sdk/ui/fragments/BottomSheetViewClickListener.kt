package com.zoho.desk.platform.sdk.ui.fragments

import android.view.View

/**
 * A view click inside a platform bottom sheet.
 */
class BottomSheetViewClickListener(private val target: ZPlatformBottomSheetFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ZPlatformBottomSheetFragment.onViewClick(
            target,
            view
        )
    }
}
