package com.zoho.desk.platform.sdk.util

import android.util.Log
import com.zoho.desk.platform.sdk.data.AppDataRegistry

/**
 * SDK debug logger. Writes to the debug log only when [AppDataRegistry.flag] is `true`.
 */
internal object SdkLogger {
    fun log(message: String) {
        // The flag is checked on every call, so toggling it takes effect immediately.
        if (AppDataRegistry.getInstance().flag) Log.d("ExampleToolkit ", message)
    }
}
