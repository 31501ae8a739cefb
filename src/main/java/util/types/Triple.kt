package util.types

import java.io.Serializable

/**
 * Covariance lets a Triple of subtypes be passed where a Triple of supertypes is expected.
 */
data class Triple<out A, out B, out C>(
    val first: A,
    val second: B,
    val third: C
) : Serializable {

    /**
     * Returns string representation of the [Triple] including its [first], [second] and [third] values.
     */
    override fun toString(): String = "($first, $second, $third)"
}
