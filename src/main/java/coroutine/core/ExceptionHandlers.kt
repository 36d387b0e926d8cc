/*
 * Passes an unhandled coroutine exception to every handler loaded from w.s(), then always to the
 * current thread's uncaught-exception handler. The handler list is built once, when the object is
 * first used. A handler that throws does not stop the loop: its failure goes to the thread handler
 * right away, and the remaining handlers still run.
 */
package coroutine.core

import androidx.activity.w
import app.coroutines.CoroutineContext
import errors.ExceptionUtils

object ExceptionHandlers {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val handlers: List<CoroutineExceptionHandler> =
        (w.s() as Iterator<CoroutineExceptionHandler>).asSequence().toList()

    private fun propagateExceptionFinalResort(context: CoroutineContext, exception: Throwable) {
        Thread.currentThread().let {
            it.uncaughtExceptionHandler.uncaughtException(it, exception)
        }
    }

    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        // use additional extension handlers
        for (handler in handlers) {
            try {
                handler.handleException(context, exception)
            } catch (t: Throwable) {
                // When a handler rethrows the very same exception, it is passed on unwrapped. This
                // avoids adding an exception as suppressed to itself.
                val rootException = exception.let { original ->
                    if (original === t) original
                    else RuntimeException("Exception while trying to handle coroutine exception", t).apply {
                        ExceptionUtils.addSuppressed(this, original)
                    }
                }
                propagateExceptionFinalResort(context, rootException)
            }
        }
        // attach the context, then use thread's handler
        runCatching { ExceptionUtils.addSuppressed(exception, ContextDiagnosticException(context)) }
        propagateExceptionFinalResort(context, exception)
    }
}
