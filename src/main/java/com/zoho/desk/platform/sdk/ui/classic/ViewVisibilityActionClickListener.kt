package com.zoho.desk.platform.sdk.ui.classic

import android.view.View
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Runs a platform action on [targetView] when the clicked view is tapped. (Moved out of the chat
 * UI's holder ActionClickListener, where it was the two-argument constructor's branch.)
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
