package timepicker

import com.zoho.desk.ui.datetimepicker.time.TimePoint
import java.util.TreeSet

/** Told of the time the clock shows each time the user moves it. */
interface TimePickerListener2 {
    fun setTime(time: TimePoint?)
}

/** Judges the clock's candidate times against the picker's limits. */
interface TimeValidator {
    /** True when [time] may not be picked on ring [index] (0 hour, 1 minute, else exact). */
    fun isSelectable(index: Int, time: TimePoint?): Boolean

    /** The nearest time that may be picked, at [resolution]. */
    fun getValidTime(time: TimePoint, resolution: TimePoint.Resolution?): TimePoint
}

/** The limits of a time picker: earliest and latest time, and listed allowed or disabled times. */
class SelectableTimes {
    var minTime: TimePoint? = null
    var maxTime: TimePoint? = null
    val selectableTimes = TreeSet<TimePoint>()
    val disabledTimes = TreeSet<TimePoint>()

    /**
     * The enabled time nearest to [time], searching outward one [minResolution] step at a time; a
     * [resolution] keeps the search within that hour or minute.
     */
    fun round(time: TimePoint, resolution: TimePoint.Resolution?, minResolution: TimePoint.Resolution): TimePoint {
        for (step in 1 until STEPS) {
            for (direction in intArrayOf(1, -1)) {
                val candidate = TimePoint(time.hours, time.minutes, time.seconds)
                candidate.add(minResolution, direction * step)
                if (resolution != null && !candidate.isEqualAt(time, resolution)) continue
                if (!disabledTimes.contains(candidate)) return candidate
            }
        }
        return time
    }

    companion object {
        /** Seconds in a day: the widest search there is. */
        const val STEPS = 24 * 60 * 60
    }
}
