package com.zoho.desk.platform.sdk.ui.classic

/** Callback that does nothing. */
object NoOpCallback : () -> Unit {
    /**
     * A shared instance for callers that need a non-null callback.
     */
    override fun invoke() { /* no-op */ }
}
