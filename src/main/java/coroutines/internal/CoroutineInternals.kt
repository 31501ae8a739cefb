/*
 * Shared coroutine helpers live in the companion object: marker symbols, shared empty states,
 * cancellation checks, and the launch and withContext entry points. launch merges the scope's
 * context with the caller's context, adds the default dispatcher when no interceptor is present,
 * then creates and starts a lazy or eager coroutine. withContext builds the new context, checks
 * that its job is still active, then runs the block on one of three paths: in place, in place
 * under the same interceptor, or dispatched. The outer class also supplies new objects through get
 * and createQueue.
 */
package coroutines.internal

import com.facebook.react.views.progressbar.ReactProgressBarViewManager
import coroutine.ContextElementChecks
import coroutine.ContextMerging
import coroutine.CoroutineScope
import coroutine.DispatchedCall
import coroutine.Dispatchers
import coroutine.EmptyState
import coroutine.IncompleteStateBox
import coroutine.JobHandle
import coroutine.LaunchedCoroutine
import coroutine.LazyCoroutine
import coroutine.StandaloneJob
import coroutine.UndispatchedCall
import coroutinecontext.EmptyExecutionContext
import coroutinecontext.ExecutionContext
import coroutinecontext.Interceptor
import coroutinecontext.Resumable
import dispatch.CancellableResume
import exceptions.Throwables
import factory.MapFactory
import functions.BinaryFunction
import functions.UnaryFunction
import intrinsics.CoroutineIntrinsics
import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import javax.inject.Provider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.q_2
import kotlinx.coroutines.internal.u_2
import results.Results
import unit.UnitValue

class CoroutineInternals: Provider<Any>, MapFactory {

    override fun get(): Any {
        return ReactProgressBarViewManager()
    }

    /**
     * Each call returns a new, empty ArrayDeque.
     */
    override fun createQueue(): Any {
        return ArrayDeque<Any>()
    }


    companion object {

        @JvmField
        val NONE: Int = 0

        /**
         * Each marker is its own Symbol instance, so the markers can be told apart by identity.
         */
        @JvmField
        val COMPLETING_ALREADY: Symbol = Symbol("COMPLETING_ALREADY")
        @JvmField
        val COMPLETING_WAITING_CHILDREN: Symbol = Symbol("COMPLETING_WAITING_CHILDREN")
        @JvmField
        val COMPLETING_RETRY: Symbol = Symbol("COMPLETING_RETRY")
        @JvmField
        val TOO_LATE_TO_CANCEL: Symbol = Symbol("TOO_LATE_TO_CANCEL")
        @JvmField
        val SEALED: Symbol = Symbol("SEALED")

        @JvmField
        val FALSE_STATE = EmptyState(false)
        @JvmField
        val TRUE_STATE = EmptyState(true)


        /**
         * Runs the handler for one element and folds any failure into an accumulated exception. If
         * the handler does not throw, the passed-in exception is returned unchanged, even when it
         * is null. Callers can pass the result back in for the next element.
         */
        @JvmStatic
        fun <E> callUndeliveredElement(
            `this`: UnaryFunction<E, *>,
            element: E,
            undeliveredElementException: UndeliveredElementException?
        ): UndeliveredElementException? {
            try {
                `this`.invoke(element)
            } catch (ex: Throwable) {
                // A new wrapper is made when nothing has been collected yet, or when the collected
                // exception was caused by this same throwable. Otherwise the new throwable is
                // added as suppressed. For example, handler A fails with a null accumulator and
                // gets a new wrapper; handler B then fails with a different throwable, and that
                // throwable is attached to A's wrapper.
                if (undeliveredElementException == null || undeliveredElementException.cause === ex){
                    return UndeliveredElementException("Exception in undelivered element handler for " + element, ex)
                }

                Throwables.reportSuppressed(undeliveredElementException, ex)

            }
            return undeliveredElementException
        }


        @JvmStatic
        fun ensureActive(`this`: ExecutionContext){
            // A context without a job passes silently. An inactive job throws its own cancellation
            // exception.
            `this`.get(JobHandle.Key.INSTANCE)?.let { if (!it.isActive()) throw it.getCancellationException() }

        }

        @JvmStatic
        fun CoroutineScope.launch(
            context: ExecutionContext = EmptyExecutionContext.INSTANCE,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: BinaryFunction<*, *, *>
        ): LaunchedCoroutine {
            var newContext = ContextMerging.merge(this.scopeContext(), context, true)
            // Fall back to the default dispatcher when the context has no interceptor.
            val defaultDispatcher = Dispatchers.DEFAULT
            // The dispatcher is added only when the merged context is not the default dispatcher
            // itself and has no interceptor.
            if (newContext !== defaultDispatcher && newContext.get(Interceptor.Key.INSTANCE) == null) {
                newContext = newContext.plus(defaultDispatcher)
            }
            // With LAZY, the block is also stored in the LazyCoroutine. In both cases the block is
            // passed to start, which uses the start mode.
            val coroutine: LaunchedCoroutine = if (start == CoroutineStart.LAZY) LazyCoroutine(newContext, block) else LaunchedCoroutine(newContext, true)
            coroutine.start(start, coroutine, block)
            return coroutine

        }


        @JvmStatic
        fun ExecutionContext.cancelJob(cause: CancellationException?) {
            val keyIndex = JobHandle.KEY_INDEX
            val job = this.get(JobHandle.Key.INSTANCE)
            // When the context holds no job, nothing happens.
            job?.let {
                it.cancel(cause)

            }

        }

        @JvmStatic
        fun createEmptyState(): StandaloneJob {
            return StandaloneJob(null)

        }

        @JvmStatic
        fun unwrapState(`this`: Any?): Any? =
            if (`this` is IncompleteStateBox) `this`.state ?: `this` else `this`

        @JvmStatic
        fun <T> withContext(
            context: ExecutionContext,
            block: BinaryFunction<*, *, *>,
            continuation: Resumable<T>
        ): Any? {
            val oldContext = continuation.getContext()
            // The context fold decides how the contexts combine: a false fold result means a plain
            // plus, and a true result means a full merge.
            val newContext = if (!(context.fold(false, ContextElementChecks.NEEDS_MERGE) as Boolean)) {
                oldContext.plus(context)
            } else {
                ContextMerging.merge(oldContext, context, false)
            }
            // The check runs before any path, so a cancelled job throws before the block starts.
            ensureActive(newContext)
            val result: Any?
            if (newContext === oldContext) {
                val coroutine = q_2(continuation, newContext)
                result = com.facebook.imagepipeline.cache.a0_2.t(coroutine, coroutine, block)
            } else if (newContext.get(Interceptor.Key.INSTANCE) == oldContext.get(Interceptor.Key.INSTANCE)) {
                // Same interceptor: run in place without dispatching.
                val coroutine = UndispatchedCall(continuation, newContext)
                // The value returned here is handed back in the finally block, so it is restored
                // even when the block throws.
                val oldValue = u_2.c(newContext, null)
                result = try {
                    com.facebook.imagepipeline.cache.a0_2.t(coroutine, coroutine, block)
                } finally {
                    u_2.a(newContext, oldValue)
                }
            } else {
                val coroutine = DispatchedCall(continuation, newContext)
                try {
                    // On a different interceptor, the block is created, intercepted and resumed
                    // with Unit. If starting throws, the coroutine is first resumed with that
                    // failure and the error is then rethrown.
                    CancellableResume.resumeCancellable(
                        CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(coroutine, coroutine, block)),
                        UnitValue.INSTANCE,
                        null
                    )
                } catch (e: Throwable) {
                    coroutine.resumeWith(Results.failure(e))
                    throw e
                }
                // The result is whatever the dispatched call reports after the block has been
                // started.
                result = coroutine.getResult()
            }
            return result
        }

    }
}
