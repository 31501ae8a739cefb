/*
 * Runs one of several unrelated posted tasks, chosen by the integer kind: it hands a typeface to a
 * font callback, logs and rethrows a fragment strict-mode violation, releases the key of a map
 * entry, or by default updates a time picker's selected point. Callers must pass a payload and arg
 * of the types that kind expects, or run throws ClassCastException.
 */
package app.ui.dispatch

import android.graphics.Typeface
import android.util.Log
import androidx.fragment.app.strictmode.Violation
import cleanup.Releasable
import timepicker.TimePickerDialog2
import timepicker.TimePickerDialog3

/**
 * Runnable whose [kind] selects the posted callback to run with [payload] and [arg].
 */
class DispatchRunnable(
    val kind: Int,
    @JvmField val payload: Any,
    @JvmField val arg: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            KIND_FONT_CALLBACK -> {
                @Suppress("UNCHECKED_CAST")
                val callback = payload as DrawableCache.FontCallback
                callback.onFontResult(arg as Typeface)
            }
            KIND_DEATH_PENALTY -> {
                val name = payload as String
                val throwable = arg as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", throwable)
                // Rethrowing lets the violation escape run, so it propagates on whichever thread
                // executes this runnable.
                throw throwable
            }
            KIND_RELEASE_ALL -> {
                val entry = payload as Map.Entry<*, *>
                (entry.key as Releasable).release()
            }
            else -> {
                // Any kind other than 0, 1 or 2 lands here, so payload must be a TimePickerDialog3
                // and arg a Boolean array whose first element is non-null.
                val owner = payload as TimePickerDialog3
                val args = arg as Array<Boolean?>
                owner.isTouched = true
                var raw = owner.currentIndex
                val firstBool = args[0]!!
                owner.currentPoint = owner.getValidTimePoint(raw, firstBool, false)
                val current = owner.currentPoint
                // If getValidTimePoint returned null, the adjustment is skipped and setTime
                // receives null.
                if (current != null) {
                    owner.currentPoint = owner.adjustForCurrentItem(owner.getCurrentItemShowing(), current)
                }
                (owner.callback!! as TimePickerDialog2).setTime(owner.currentPoint)
            }
        }
    }

    companion object {
        const val KIND_FONT_CALLBACK: Int = 0
        const val KIND_DEATH_PENALTY: Int = 1
        const val KIND_RELEASE_ALL: Int = 2
    }
}
