/*
 * Runs one dispatched resumption of a continuation. It takes the stored state, resumes the
 * delegate with a cancellation failure, an exceptional failure, or the unboxed value, and restores
 * the saved thread context in a finally block. Subclasses provide takeState and delegate, and may
 * override the unboxing, failure-extraction and cancellation hooks. Any throwable from the resume,
 * and any from the after-task call on the task context, is collected. These are then reported as
 * one InternalCoroutineError through the delegate's context.
 */
package coroutine.core

import coroutines.Continuation
import errors.ExceptionUtils
import failures.InternalCoroutineError
import kotlinx.coroutines.internal.d
import kotlinx.coroutines.internal.q_2
import kotlinx.coroutines.scheduling.g_2
import shared.UninitializedValue
import java.util.concurrent.CancellationException

abstract class DispatchedTask<T> : g_2() {

    /**
     * Starts at -1. run consults the job for cancellation only when this is 1 or 2.
     */
    @JvmField
    var resumeMode: Int = -1

    @Suppress("UNCHECKED_CAST")
    open fun <T> unboxState(state: Any?): T = state as T

    open fun onCancellation(state: Any?, cause: CancellationException?) {}

    /**
     * Only a CompletedExceptionally state yields a cause; any other state, including null, is
     * treated as a normal value.
     */
    open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause

    abstract fun takeState(): Any?

    abstract fun delegate(): Continuation<T>

    /**
     * The outer try turns any throwable from the resume into a value, so the after-task call on
     * the task context still runs.
     */
    public final override fun run() {
        val taskContext = b
        val exception = try {
            @Suppress("UNCHECKED_CAST")
            val delegate = delegate() as d<T>
            val continuation = delegate.e

            val delegateContext = continuation.context
            // The value returned here is given back to q_2.a in the finally block. The
            // undispatched-completion lookup happens only when it differs from q_2.a_4.
            val originalValue = q_2.c(delegateContext, delegate.g)
            val undispatchedState =
                if (originalValue !== q_2.a_4) {
                    UninitializedValue.updateUndispatchedCompletion(continuation, delegateContext)
                } else null
            try {
                val context = continuation.context
                val state = takeState()
                val exception = getExceptionalResult(state)
                // A failed state skips the job check, so an existing exception is delivered even
                // if the job was cancelled meanwhile.
                val job =
                    if (exception == null && (resumeMode == 1 || resumeMode == 2)) context[Job.Key] else null
                val cause =
                    if (job != null && !job.isActive) {
                        job.getCancellationException().also {
                            onCancellation(state, it)
                        }
                    } else {
                        null
                    }
                // For example, a plain value state with an inactive job resumes with the job's
                // cancellation exception instead of the value, after onCancellation has seen that
                // state.
                if (cause != null) {
                    continuation.resumeWith(UninitializedValue.createFailure(cause))
                } else {
                    continuation.resumeWith(
                        if (exception != null) UninitializedValue.createFailure(
                            exception
                        ) else unboxState(
                            state
                        )
                    )
                }
            } finally {
                // a pending undispatched completion restores the context itself unless cleared here
                if (undispatchedState == null || undispatchedState.clearThreadContext()) {
                    q_2.a(delegateContext, originalValue)
                }
            }
            null
        } catch (e: Throwable) {
            e
        }
        // Wrapped in runCatching so that a failure here is combined with the resume failure
        // instead of hiding it.
        val afterTaskResult = runCatching { taskContext.a() }
        handleFatalException(exception, afterTaskResult.exceptionOrNull())
    }

    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        // Nothing is reported when both steps succeeded.
        if (exception == null && finallyException == null) return
        if (exception != null && finallyException != null) {
            // When both failed, the first failure stays primary and the after-task failure is
            // attached as suppressed.
            ExceptionUtils.addSuppressed(exception, finallyException)
        }

        val cause = exception ?: finallyException
        val reason =
            InternalCoroutineError("Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers", cause!!)
        ExceptionUtils.reportCoroutineException(delegate().context, reason)
    }
}
