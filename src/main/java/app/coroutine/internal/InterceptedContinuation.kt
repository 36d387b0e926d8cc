/*
 * A continuation base that keeps the coroutine context it was built with and a cached intercepted
 * continuation. releaseIntercepted hands that cached continuation back to the context's
 * ContinuationInterceptor, then sets it to ReleasedContinuation.
 */
package app.coroutine.internal

import app.coroutines.Continuation
import app.coroutines.ContinuationInterceptor
import app.coroutines.CoroutineContext

abstract class InterceptedContinuation : BaseContinuation {
    @JvmField
    val storedContext: CoroutineContext?

    @Transient
    @JvmField
    var intercepted: Continuation<Any?>? = null

    constructor() : super(null) {
        throw NullPointerException()
    }

    constructor(completion: Continuation<Any?>?, context: CoroutineContext?) : super(completion) {
        storedContext = context
    }

    final override val context: CoroutineContext
        get() = storedContext!!

    // hands the intercepted continuation back to its interceptor, then marks it as released
    final override fun releaseIntercepted() {
        val intercepted = intercepted
        // When intercepted is this continuation itself, no wrapper was made, so nothing goes back
        // to the interceptor.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = ReleasedContinuation
    }
}
