/*
 * Returns whatever Random the public implStorage field yields from get().
 */
package app.random

import java.util.Random

class StoredRandomSource : RandomSource() {
    @JvmField
    val implStorage = RandomStorage()
    override fun getRandom() : Random {
        return implStorage.get()
    }
}
