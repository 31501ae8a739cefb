/*
 * Wraps one toolbar action and its hosting screen as a click listener, so each tap passes the
 * fragment, the action and the tapped view to onToolbarActionClick.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.View
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment

/**
 * Runs a toolbar action of a platform screen.
 */
class ToolbarActionClickListener(
    private val fragment: ZPlatformBaseFragment,
    private val action: ZPlatformUIProto.ZPAction
) : View.OnClickListener {
    override fun onClick(v: View) {
        onToolbarActionClick(fragment , action , v)
    }
}
