/*
 * Waits delayMillis, then runs block on the main dispatcher. Because coroutineScope waits for its
 * children, the call returns only after block completes, and cancelling during the delay skips
 * block entirely.
 */
package com.zoho.desk.platform.sdk.ui.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun runWithDelay(delayMillis: Long, block: suspend CoroutineScope.() -> Unit) {
    coroutineScope {
        delay(delayMillis)
        launch(Dispatchers.Main) { block() }
    }
}
