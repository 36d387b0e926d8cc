/*
 * A context that holds no elements.
 */
package app.coroutines

import kotlin.jvm.functions.Function2
import java.io.Serializable

/**
 * An empty coroutine context.
 */
object EmptyCoroutineContext : CoroutineContext, Serializable {

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null

    /**
     * Returns initial unchanged and never calls operation. get likewise always yields null.
     */
    override fun <R> fold(initial: R, operation: Function2<in R, in CoroutineContext.Element, out R>): R = initial

    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
