/*
 * Helpers that turn an ArrayList of Pair2 into a map, exposed as static methods for Java callers.
 */
package app.util

import collection.EmptyMaps
import common.UninitializedValue
import java.util.Collections
import java.util.LinkedHashMap
import app.util3.Pair2

open class PairMaps : UninitializedValue() {
    companion object {
        @JvmStatic
        fun <K, V> ArrayList<Pair2<K, V>>.toMap(): Map<K, V> {
            // Size 0 returns the shared EmptyMaps.EMPTY, size 1 an immutable singleton map, and
            // larger lists an insertion-ordered LinkedHashMap pre-sized by mapCapacity.
            return when (size) {
                @Suppress("UNCHECKED_CAST")
                0 -> EmptyMaps.EMPTY as Map<K, V>
                1 -> {
                    val pair = get(0)
                    Collections.singletonMap(pair.first, pair.second)
                }
                else -> {
                    val map = LinkedHashMap<K, V>(UninitializedValue.mapCapacity(size))
                    toMap(map)
                    map
                }
            }

        }

        @JvmStatic
        fun <K, V> ArrayList<Pair2<K, V>>.toMap(destination: LinkedHashMap<K, V>) {
            // Later pairs overwrite earlier ones with the same key but keep the first key's
            // position, so [(a,1),(b,2),(a,3)] gives {a=3, b=2}.
            for (elem in this) {
                destination.put(elem.first, elem.second)
            }
        }

        // Falls back to 10 when the size is not known up front
        @JvmStatic
        fun <T> Iterable<T>.collectionSizeOrDefault(): Int =
            if (this is Collection<*>) this.size else 10
    }
}
