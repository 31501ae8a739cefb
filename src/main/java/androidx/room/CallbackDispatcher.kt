/*
 * Each callback casts the single stored target to the type it needs, so an instance only works for
 * callbacks that match its target; the others throw ClassCastException. Several callbacks are
 * one-line relays. The time filter and the cursor mapper do real work: the filter rebuilds a
 * candidate time from the picker's state and asks the controller for a range check. The mapper
 * groups cursor rows into sets keyed by their first column.
 */
package androidx.room

import android.database.Cursor
import android.util.Pair
import androidx.activity.result.ActivityResultCallback
import com.google.firebase.messaging.FirebaseMessaging
import com.zoho.desk.platform.sdk.ActivityResultHelper
import com.zoho.desk.ui.datetimepicker.time.TimePoint
import fd.TimePickerFragment
import fd.TimePickerView
import fd.TimeSelector
import hf.SuccessCallback
import l9.SuccessListener
import le.ValueConsumer
import n.ApplyFunction
import app.runner.TokenResult
import app.events.EventStore

/**
 * Forwards each callback it implements to the object it was created with.
 */
class CallbackDispatcher(id: Int, val target: Any) :
    ApplyFunction<Any?, Any?>, EventStore.CursorMapper<Any?, Any?>, SuccessListener<Any?>, ValueConsumer<Any?>,
    ActivityResultCallback<Any?>, TimeSelector.SelectableTimeFilter {

    override fun isSelectableTime(i: Int): Boolean {
        val picker = target as TimePickerView
        val currentTime = picker.currentTime
        // The candidate hour i is combined with the picker's current minute and second, so only
        // the hour varies between checks.
        val timePoint = TimePoint(i, currentTime.minute, currentTime.second)

        if (!picker.is24HourMode) {
            // Map the hour into the half of the day that is currently selected.
            if (picker.amOrPm() == 1 && timePoint.hour < 12) {
                // For example, with PM selected and i = 3 the hour becomes 15.
                timePoint.hour = (timePoint.hour + 12) % 24
            }
            if (picker.amOrPm() == 0 && timePoint.hour >= 12) {
                // For example, with AM selected and i = 14 the hour becomes 2.
                timePoint.hour = timePoint.hour % 12
            }
        }

        // A time is selectable exactly when isOutOfRange reports false; a null controller throws
        // here.
        return !(picker.controller!! as TimePickerFragment).isOutOfRange(0, timePoint)
    }

    override fun accept(o: Any?) {
        val onSuccess = target as SuccessCallback
        // A null or empty list is dropped without a call; otherwise the list goes to the callback
        // with true.
        val list = o as List<*>?

        if (list != null && !list.isEmpty()) {
            onSuccess.invoke(list, true)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(o: Any?): Any? {
        // The target map is filled in place, and the cursor is read from its current position to
        // the end without being closed.
        val entries = target as MutableMap<Long, MutableSet<Any>>
        val cursor = o as Cursor
        while (cursor.moveToNext()) {
            val channelId: Long = cursor.getLong(0)

            var mutableSet: MutableSet<Any>? = entries[channelId]
            // The first row for a key creates its set. For example, rows (5,a,b) and (5,c,d) put
            // two entries under key 5.
            if (mutableSet == null) {
                mutableSet = HashSet()
                entries[channelId] = mutableSet
            }

            mutableSet.add(EventStore.UserEntry(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }

    override fun onSuccess(o: Any?) {
        val messaging = target as FirebaseMessaging
        val tokenResult = o as TokenResult

        // When auto-init is disabled the token result is left untouched.
        if (messaging.isAutoInitEnabled) {
            tokenResult.syncIfNeeded()
        }
    }

    override fun onActivityResult(o: Any?) {
        // The raw result is forwarded unchanged, with the helper as the first argument.
        ActivityResultHelper.onResult(target as ActivityResultHelper, o)
    }
}
