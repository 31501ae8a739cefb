/*
 * A time of day in hours, minutes and seconds that can be compared, stepped at a chosen resolution
 * and sent through a Parcel. Resolution picks which fields add and isEqualAt work on. toSeconds
 * folds the three fields into one count, and equals, hashCode and compareTo all use that count.
 * writeToParcel and the Parcel constructor use the same field order: hours, minutes, seconds.
 */
package com.zoho.desk.ui.datetimepicker.time

import android.os.Parcel
import android.os.Parcelable

class TimePoint : Parcelable, Comparable<TimePoint> {


    /**
     * These are plain JVM fields, so callers can set them directly, which skips the wrapping the
     * three-argument constructor does.
     */
    @JvmField
    var hours: Int = 0
    @JvmField
    var minutes: Int = 0
    @JvmField
    var seconds: Int = 0

    /**
     * Each resolution also covers the coarser fields above it, as isEqualAt and add show.
     */
    enum class Resolution {
        HOUR,
        MINUTE,
        SECOND
    }

    /**
     * The default is noon, 12:00:00.
     */
    constructor() : this(12, 0, 0)

    /**
     * Each field is reduced by its unit, so 25, 61, 75 gives 1:01:15.
     */
    constructor(hours: Int, minutes: Int, seconds: Int) {
        this.hours = hours % 24
        this.minutes = minutes % 60
        this.seconds = seconds % 60
    }

    constructor(parcelIn: Parcel) {
        hours = parcelIn.readInt()
        minutes = parcelIn.readInt()
        seconds = parcelIn.readInt()
    }

    /**
     * Copies go through the wrapping constructor.
     */
    constructor(timePoint: TimePoint) : this(timePoint.hours, timePoint.minutes, timePoint.seconds)


    fun getComponent(resolution: Resolution): Int {
        return when (resolution) {
            Resolution.HOUR -> hours
            Resolution.MINUTE -> minutes
            Resolution.SECOND -> seconds
        }
    }

    /**
     * Converts value to seconds and adds it to the current total. SECOND rewrites all three
     * fields, MINUTE keeps seconds, and HOUR changes only hours. Example: 23:30:00 plus 2 HOUR
     * gives 91800s, within the day 5400s, hour 1.
     */
    fun add(resolution: Resolution, value: Int) {
        // For example, 5 at MINUTE becomes 300 seconds before it is added.
        var valueTemp = value
        if (resolution == Resolution.MINUTE) {
            valueTemp *= 60
        }
        if (resolution == Resolution.HOUR) {
            valueTemp *= 3600
        }

        // The total is taken within one day, so a time before midnight wraps to the evening.
        val seconds = Math.floorMod(toSeconds() + valueTemp, 86400)
        when (resolution) {
            Resolution.SECOND -> {
                this.seconds = seconds % 60
                minutes = seconds % 3600 / 60
                hours = seconds / 3600
            }
            Resolution.MINUTE -> {
                minutes = seconds % 3600 / 60
                hours = seconds / 3600
            }
            // Only whole hours were added, so minutes and seconds already agree with the new
            // total.
            Resolution.HOUR -> hours = seconds / 3600
        }
    }

    /**
     * MINUTE needs both hours and minutes to match, and SECOND needs all three. A null point is
     * never equal.
     */
    fun isEqualAt(point: TimePoint?, resolution: Resolution): Boolean {
        if (point == null) return false
        when (resolution) {
            Resolution.SECOND -> if (point.seconds != seconds || point.minutes != minutes || point.hours != hours) {
                return false
            }
            Resolution.MINUTE -> if (point.minutes != minutes || point.hours != hours) {
                return false
            }
            Resolution.HOUR -> if (point.hours != hours) {
                return false
            }
        }
        return true
    }

    /**
     * Hours 0 to 11 count as AM, so noon (12) is PM.
     */
    fun isAm(): Boolean {
        return hours < 12
    }

    /**
     * For example, 1:02:03 gives 3600 + 120 + 3 = 3723.
     */
    fun toSeconds(): Int {
        return hours * 3600 + minutes * 60 + seconds
    }

    override fun toString(): String {
        return "" +
                hours + "h " +
                this.minutes +
                "m " +
                this.seconds +
                "s"
    }

    /**
     * Points with the same total seconds are equal even if they are different objects.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false
        val n = obj as TimePoint
        return toSeconds() == n.toSeconds()
    }

    /**
     * The hash is the total seconds, so equal points always hash alike.
     */
    override fun hashCode(): Int {
        return toSeconds()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(hours)
        out.writeInt(minutes)
        out.writeInt(seconds)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The sign of the difference gives the order: 1:00:00 against 0:59:00 gives 60, so the first
     * sorts later.
     */
    override fun compareTo(other: TimePoint): Int {
        return toSeconds() - other.toSeconds()
    }

    companion object {

        /**
         * Rebuilds a point through the Parcel constructor, which reads the fields in the order
         * writeToParcel wrote them.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TimePoint> = object : Parcelable.Creator<TimePoint> {
            override fun createFromParcel(`in`: Parcel): TimePoint {
                return TimePoint(`in`)
            }

            override fun newArray(size: Int): Array<TimePoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
