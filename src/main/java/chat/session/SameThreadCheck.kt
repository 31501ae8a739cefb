package chat.session

import com.facebook.react.uimanager.y_2

// (Moved out of SessionErrorHandler, whose error handling the chat uses.)
/**
 * The first call binds target to the calling thread. Later calls from any other thread pass
 * false to y_2.g. target must be null or a Thread, or the cast throws.
 */
fun SessionErrorHandler.assertSameThread() {
    val thread = Thread.currentThread()
    if ((target as Thread?) == null) {
        target = thread
    }
    y_2.g((target as Thread?) == thread)
}
