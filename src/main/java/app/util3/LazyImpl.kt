/*
 * Computes a value on the first read of value and caches it, so the initializer runs at most once
 * even across threads. _value holds a sentinel until it is set. It is volatile, so the unlocked
 * first check sees a value that was written inside the lock.
 */
package app.util3

import app.common.UninitializedValue
import java.io.Serializable

class LazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
  private var initializer: (() -> T)? = initializer
  @Volatile private var _value: Any? = UninitializedValue
  private val lock: Any = this

  // Double-checked locking: the initializer runs at most once.
  public override val value: T
    get() {
      val _v1 = _value
      if (_v1 !== UninitializedValue) {
        @Suppress("UNCHECKED_CAST")
        return _v1 as T
      }

      return synchronized(lock) {
        val _v2 = _value
        if (_v2 !== UninitializedValue) {
          @Suppress("UNCHECKED_CAST") (_v2 as T)
        } else {
          val typedValue = initializer!!()
          _value = typedValue
          // Dropping the initializer releases whatever it captured. It cannot run again, because
          // _value no longer holds the sentinel.
          initializer = null
          typedValue
        }
      }
    }

  /**
   * Reads value only after it is set, so printing never triggers initialization.
   */
  public override fun toString(): String =
    if (_value !== UninitializedValue) value.toString() else "Lazy value not initialized yet."
}
