/*
 * A suspending-lambda base over SimpleContinuation that reports an arity of 2 and chooses how it
 * renders itself as a string.
 */
package app.coroutine.internal

import app.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambda(completion: Continuation<Any?>?) : SimpleContinuation(completion), FunctionBase<Any?> {
    final override val arity: Int = 2


    final override fun toString(): String =
            if (completion == null)
                Reflection.renderLambdaToString(this)
            else
                super.toString()
}
