package app.chat2

import kotlinx.coroutines.internal.e_2

/** A value's debug text (moved out of ChatUtils, whose other members the chat uses). */
object DebugStrings {
    @JvmStatic
    fun safeToString(d: Any): String =
        if (d is e_2) d.toString() // this type's own toString is used as is
        else {
            runCatching { "$d@${ChatUtils.identityHex(d)}" }.getOrElse {
                "${d.javaClass.name}@${ChatUtils.identityHex(d)}"
            }
        }
}
