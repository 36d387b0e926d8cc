package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {

    init {
        // >> Copy in all of the initial extras.
        extras.putAll(initialExtras.extras)
    }

    /**
     * Returns null both for an absent key and for a key stored with null. The cast is unchecked.
     */
    fun <T> getExtra(key: CreationExtras.Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return extras[key] as T?
    }

    /**
     * Putting a key again replaces its earlier value.
     */
    fun <T> putExtra(key: CreationExtras.Key<T>, value: T) {
        extras[key] = value
    }

    // Starts from the empty extras; the int is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(ignored: Int) : this(CreationExtras.Empty.INSTANCE)
}
