/*
 * Calls first, then second only when second is not null.
 */
package com.zoho.desk.platform.sdk.ui.classic

class SequentialInvoker(private val first: () -> Unit, private val second: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        first()
        second?.invoke()
    }
}
