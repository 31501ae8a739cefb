/*
 * Represents a three-part version with each part from 0 to 255, packed into one integer code that
 * drives ordering, equality and hashing.
 */
package util.types

class Version private constructor(
    val major: Int,
    val minor: Int,
    val patch: Int
) : Comparable<Version> {

    constructor() : this(major = 1, minor = 8, patch = 21)

    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
    }

    /**
     * Each part gets its own byte, so 1.8.21 gives 65536 + 2048 + 21 = 67605.
     */
    val code: Int = (major shl 16) + (minor shl 8) + patch

    override fun toString(): String {
        return "${major}.${minor}.${patch}"
    }

    override fun compareTo(other: Version): Int {
        // Codes stay below 2^24, so this subtraction cannot overflow.
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = other as? Version ?: return false
        return code == otherVersion.code
    }

    override fun hashCode(): Int = code

    companion object {
        @JvmField
        val CURRENT = Version(major = 1, minor = 8, patch = 21)
    }
}
