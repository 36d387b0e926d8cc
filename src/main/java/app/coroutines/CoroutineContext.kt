package app.coroutines

import kotlin.jvm.functions.Function2

/**
 * Context for the coroutine, made of [Element] instances that are looked up by their [Key].
 */
public interface CoroutineContext {
    /**
     * Returns the element associated with the given [key], or `null` if there is no such element.
     */
    public operator fun <E : Element> get(key: Key<E>): E?

    /**
     * Accumulates the elements of this context, starting with [initial] and applying [operation]
     * to the current accumulator value and each element of this context.
     */
    public fun <R> fold(initial: R, operation: Function2<in R, in Element, out R>): R

    /**
     * A marker interface for a key of the given element class.
     * Two elements have the same key if the keys are [equal][Any.equals].
     */
    public interface Key<E : Element>

    /**
     * An element of the [CoroutineContext]. An element of the coroutine context is a singleton context by itself.
     */
    public interface Element : CoroutineContext {
        /**
         * A key of this coroutine context element.
         */
        public val key: Key<*>

        // Returns this element when its key equals the given key, else null.
        public override operator fun <E : Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        // Applies the operation once, to the initial value and this element.
        public override fun <R> fold(initial: R, operation: Function2<in R, in Element, out R>): R =
            operation.invoke(initial, this)
    }
}
