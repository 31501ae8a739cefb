package com.zoho.gc.livechat.asService

import com.zoho.gc.gc_base.Logger
import io.reactivex.functions.Consumer

/** The error end of a stored-session lookup: a failed read leaves the chat as it is, logged. */
class ErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.checkAndLogMessage("Session lookup failed: " + error.message)
    }
}
