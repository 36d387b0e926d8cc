package app.coroutines

import kotlin.jvm.functions.Function1

/**
 * A [CoroutineContext.Key] for elements of type [E], built on a base key of type [B].
 * [safeCast] turns a [CoroutineContext.Element] into an [E].
 */
abstract class ElementKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    val safeCast: Function1<in CoroutineContext.Element, out E>
) : CoroutineContext.Key<E> {
    /**
     * The base key's own top key when the base key is an [ElementKey], else the base key itself.
     */
    val topKey: CoroutineContext.Key<*> = if (baseKey is ElementKey<*, *>) baseKey.topKey else baseKey

    /**
     * Delegates to safeCast, so what comes back for an element of another type is up to that
     * function.
     */
    fun tryCast(element: CoroutineContext.Element): E = safeCast.invoke(element)
}
