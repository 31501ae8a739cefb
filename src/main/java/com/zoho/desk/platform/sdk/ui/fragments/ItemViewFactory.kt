/*
 * Creates a view for a UI item from the fragment's context, navigation handler and component
 * listener, and returns null when the fragment is not attached.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.view.View
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.createItemView

class ItemViewFactory (private val fragment: ZPlatformBaseFragment): Function2<ZPlatformUIProto.ZPItem, ZPlatformComponentListener?, View?> {
    override fun invoke(item: ZPlatformUIProto.ZPItem, componentListener: ZPlatformComponentListener?): View? {
        val navigationHandler: ZPlatformOnNavigationHandler?
        return item.takeIf { fragment.isAdded }?.let {
            val context = fragment.requireContext()
            navigationHandler = fragment.viewModel?.navigationHandler
            it.createItemView(
                context = context, handler = navigationHandler,
                componentListener = componentListener ?: fragment.baseComponentListener
            )
        }
    }

}
