/*
 * Wraps a failure's throwable in Failure, and exceptionOrNull returns that throwable for a Failure
 * and null for any other value, including null. Two Failures are equal when their exceptions are
 * equal.
 */
package util.types

import java.io.Serializable

class Result<out T> : Serializable {

    companion object {

        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? =
            when (value) {
                is Result.Failure -> value.exception
                else -> null
            }
    }

    class Failure(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Result.Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
