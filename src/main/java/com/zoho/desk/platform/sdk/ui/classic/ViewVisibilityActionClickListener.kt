package com.zoho.desk.platform.sdk.ui.classic

import android.view.View
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Runs a platform action on [targetView] when the clicked view is tapped.
 */
class ViewVisibilityActionClickListener(
    private val targetView: View,
    private val action: ZPlatformUIProto.ZPAction
) : View.OnClickListener {
    override fun onClick(v: View) {
        ViewVisibilityHelper.onActionClick(
                targetView,
                action,
                v
        )
    }
}
