/*
 * Creates view models only from the initializer list, matching on the exact class and requiring
 * creation extras.
 */
package app.viewmodel

import androidx.lifecycle.c0_2
import androidx.lifecycle.e0_2

class InitializerFactory(vararg val initializers: ViewModelInitializer<*>) : e0_2.b_2 {
    /**
     * The single-argument path always throws, so callers must use b with extras.
     */
    override fun <T : c0_2> a(modelClass: Class<T>): T {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : c0_2> b(modelClass: Class<T>, extras: MutableCreationExtras): T {
        var viewModel: c0_2? = null
        // The last initializer registered for the class wins.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as? c0_2
            }
        }
        // No match, or a result that is not the requested type, ends in IllegalArgumentException.
        return viewModel as? T
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
