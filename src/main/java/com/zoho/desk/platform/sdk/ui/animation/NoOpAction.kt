/*
 * Cleanup lambda that does nothing, returned when no listeners were registered.
 */
package com.zoho.desk.platform.sdk.ui.animation

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        //Do Nothing
    }
}
