@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.chat2

import kotlinx.coroutines.internal.DispatchedContinuation

/** A value's debug text. */
object DebugStrings {
    @JvmStatic
    fun safeToString(d: Any): String =
        if (d is DispatchedContinuation<*>) d.toString() // this type's own toString is used as is
        else {
            runCatching { "$d@${ChatUtils.identityHex(d)}" }.getOrElse {
                "${d.javaClass.name}@${ChatUtils.identityHex(d)}"
            }
        }
}
