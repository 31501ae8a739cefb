/*
 * Failure callback that always throws, reporting that UI initialization failed.
 */
package com.zoho.desk.platform.sdk

internal object UiInitFailure : () -> Nothing {
    override fun invoke(): Nothing {
        throw Exception("UI Initialization Failed")
    }
}
