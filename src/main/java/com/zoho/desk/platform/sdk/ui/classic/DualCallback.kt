/*
 * Wraps two callbacks as one () -> Unit; the second runs only after the first returns normally.
 */
package com.zoho.desk.platform.sdk.ui.classic

/** Runs [first] then [second]. */
class DualCallback(private val first: () -> Unit, private val second: () -> Unit) : () -> Unit {
    override fun invoke() {
        first()
        second()
    }
}
