package util.types

import java.io.Serializable

/**
 * Serialization succeeds only when both values are themselves serializable.
 */
data class Pair2<A, B>(val first: A, val second: B) : Serializable {

    /**
     * Returns string representation of the [Pair2] including its [first] and [second] values.
     */
    override fun toString(): String = "($first, $second)"
}
