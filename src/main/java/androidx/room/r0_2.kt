package androidx.room

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * Coroutine context element carrying the job that controls the transaction thread and the
 * dispatcher bound to that thread.
 */
class r0_2(
    transactionThreadControlJob: CompletableJob,
    transactionDispatcher: ContinuationInterceptor
) : CoroutineContext.Element {
    val controlJob: Job = transactionThreadControlJob

    val dispatcher: ContinuationInterceptor = transactionDispatcher

    /**
     * Starts at zero on each new element.
     */
    val referenceCount: AtomicInteger = AtomicInteger(0)

    /**
     * All instances share the companion key, so a context holds at most one of them.
     */
    override val key: CoroutineContext.Key<r0_2>
        get() = Companion

    /**
     * Key to retrieve this element from a coroutine context.
     */
    companion object : CoroutineContext.Key<r0_2>
}
