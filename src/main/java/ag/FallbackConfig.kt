package ag

/**
 * The key-lookup role of the community's FallbackUsersCallback, moved out of it: for each key,
 * primary is tried first, then fallback.
 */
class FallbackConfig(private val primary: Any?, private val fallback: Any?) : ag.d_2 {

    override fun a(key: ag.c_2): Any? {
        // For a key that neither side has, the fallback lookup decides the result.
        val source = if (!(primary as ag.d_2).c(key)) fallback else primary
        return (source as ag.d_2).a(key)
    }

    /**
     * defaultValue reaches only the fallback. A key found in primary is read without it.
     */
    override fun b(key: ag.c_2, defaultValue: Any): Any? {
        return if ((primary as ag.d_2).c(key)) {
            primary.a(key)
        } else {
            (fallback as ag.d_2).b(key, defaultValue)
        }
    }

    override fun c(key: ag.c_2): Boolean {
        return (primary as ag.d_2).c(key) || (fallback as ag.d_2).c(key)
    }
}
