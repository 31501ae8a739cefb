/*
 * Attaches a global-layout callback and hands back a lambda that detaches it.
 */
package com.zoho.desk.platform.sdk.ui.util

import android.view.ViewTreeObserver

internal object GlobalLayoutHelper {

    fun addGlobalLayoutListener(viewTreeObserver: ViewTreeObserver, callback: () -> Unit): () -> Unit {
        val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { callback() }
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        return {
            // Skips removal on a dead observer, because ViewTreeObserver throws on calls once it
            // is no longer alive.
            viewTreeObserver.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }
}
