package chat.session

import com.facebook.infer.annotation.Assertions

/**
 * The first call binds target to the calling thread. Later calls from any other thread pass
 * false to Assertions.assertCondition. target must be null or a Thread, or the cast throws.
 */
fun SessionErrorHandler.assertSameThread() {
    val thread = Thread.currentThread()
    if ((target as Thread?) == null) {
        target = thread
    }
    Assertions.assertCondition((target as Thread?) == thread)
}
