/*
 * Computes pointer coordinates from a MotionEvent and wraps a Room callable as a coroutine Flow.
 * It also acts as a clear-data callback whose hooks do nothing. The X and Y helpers mirror each
 * other, and both skip the pointer that is lifting in an ACTION_POINTER_UP event.
 */
package androidx.room

import android.view.MotionEvent
import com.zoho.gc.gc_base.ZDChatCallback
import java.io.File
import java.util.concurrent.Callable

object k_2 : ZDChatCallback.ZDClearDataCallback {
    @JvmStatic
    fun getAverageX(event: MotionEvent, excludeActionUp: Boolean): Float {
        val actionIndex =
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        return if (excludeActionUp) {
            // The lifting pointer is left out of the average. For example, three pointers at x 10,
            // 20 and 60, with index 2 lifting, give 30 / 2 = 15.
            var sum = 0f
            var count = 0
            for (i in 0 until event.pointerCount) {
                if (i != actionIndex) {
                    sum += event.getX(i)
                    count++
                }
            }
            sum / count
        } else {
            // Only one pointer is read here: the last one, or the second to last when the last one
            // is lifting.
            val index = if (event.pointerCount - 1 == actionIndex) event.pointerCount - 2
            else event.pointerCount - 1
            event.getX(index)
        }
    }

    @JvmStatic
    fun getAverageY(event: MotionEvent, excludeActionUp: Boolean): Float {
        val actionIndex =
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        if (excludeActionUp) {
            var sum = 0f
            var count = 0
            for (i in 0 until event.pointerCount) {
                if (i != actionIndex) {
                    sum += event.getY(i)
                    count++
                }
            }
            return sum / count
        } else {
            val index = if (event.pointerCount - 1 == actionIndex) event.pointerCount - 2
            else event.pointerCount - 1
            return event.getY(index)
        }
    }

    @JvmField
    var dbFile: File? = null
    @JvmField
    var enabled = false

    @JvmStatic
    fun createFlow(db: RoomDatabase, tableNames: Array<String>,
                   callable: Callable<*>): kotlinx.coroutines.flow.Flow<Any?> {

      // The false argument is CoroutinesRoom's inTransaction flag, so the callable runs outside a
      // transaction whenever the named tables change.
      return CoroutinesRoom.createFlow(db, false, tableNames, callable as Callable<Any?>)

    }

    override fun onSuccess() {
    }

    override fun onFailed(exception: Exception) {

    }

}
