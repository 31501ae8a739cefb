/*
 * Suspends the caller while block runs on the IO dispatcher, then resumes it.
 */
package com.zoho.desk.platform.sdk.ui.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runOnIOCoroutineScope(
    block: suspend CoroutineScope.() -> Unit
) = withContext(Dispatchers.IO) { block() }
