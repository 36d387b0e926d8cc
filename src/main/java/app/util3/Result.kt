package app.util3

import java.io.Serializable

/**
 * Holds the outcome of an operation; a failed outcome is stored as a [Failure].
 *
 * @param T type of the value of a successful outcome.
 */
public class Result<out T> : Serializable {

    /**
     * Wraps the exception of a failed outcome.
     */
    public class Failure(
        @JvmField
        public val exception: Throwable
    ) : Serializable {
        /**
         * Uses the exception's equals, which for Throwable defaults to identity.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    public companion object {
        /**
         * Returns the exception if this value is a [Failure], or `null` otherwise.
         */
        @JvmStatic
        public fun Any?.exceptionOrNull(): Throwable? =
            when (this) {
                is Result.Failure -> exception
                else -> null
            }
    }

}
