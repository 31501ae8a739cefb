/*
 * Forwards a view's click, together with the data callback and the action, to
 * RecyclerActionHandler.onActionClick.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import android.view.View
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Runs a list action of a platform screen.
 */
class RecyclerActionClickListener(
    private val data: (View) -> Unit,
    private val owner: ZPlatformUIProto.ZPAction
) : View.OnClickListener {
    override fun onClick(view: View) {
        RecyclerActionHandler.onActionClick(
            data,
            owner,
            view
        )
    }
}
