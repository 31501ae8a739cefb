package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Returns a lambda that stores [pendingAction] as the fragment's last action.
 */
internal fun ZPlatformBaseFragment.setPendingAction(
    pendingAction: ZPlatformUIProto.ZPAction
) = {
    lastAction = pendingAction
}
