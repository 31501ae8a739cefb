package com.zoho.desk.platform.binder.core.action

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

/** Receives the actions (by ZPAction.actionKey) of the screen's items that the host did not take. */
interface ZPlatformActionBridge {
    fun doPerform(actionKey: String, data: ZPlatformPatternData?) {}
}
