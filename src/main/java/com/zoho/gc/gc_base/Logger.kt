/*
 * Writes a debug log line under a fixed tag, but only while isLogsEnabled is true and the message
 * is not empty.
 */
package com.zoho.gc.gc_base

import android.text.TextUtils
import android.util.Log

internal object Logger {
    var isLogsEnabled = false
    operator fun invoke():Logger{
        return this
    }
    fun checkAndLogMessage(message: String?) {
        if (isLogsEnabled) {
            if (!TextUtils.isEmpty(message))
                Log.d("ZohoGC v1.0.5", message!!)
        }
    }
}
