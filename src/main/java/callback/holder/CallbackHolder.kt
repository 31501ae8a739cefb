/*
 * Wraps one object in `value`, chosen by the constructor: an object passed in, a view, or, from an
 * int code, a new HashMap, TaskImpl or ArrayDeque. Each method casts `value` to the one type it
 * needs, so calling a method that does not match the stored object throws ClassCastException.
 * setException finishes a TaskImpl once. onError flags an expired session on a ChatViewModel.
 * onCanceled cancels a CanceledRelay's target. getFloat reads a nested map of float arrays.
 */
package callback.holder

import android.view.View
import com.zoho.gc.livechat.asap.ChatViewModel
import com.zoho.gc.livechat.network.ApiException
import com.zoho.gc.livechat.network.ERROR_CODE
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import java.util.ArrayDeque
import java.util.HashMap
import tasks.CancelListener
import tasks.CanceledRelay
import taskstate.TaskImpl

open class CallbackHolder: CancelListener, ErrorCallback {
    @JvmField
    val value: Any?

    constructor(iteratorImpl: Any?) {
        value = iteratorImpl
    }


    /**
     * Code 1 gives a HashMap and 2 gives a TaskImpl; any other value, including 0 or a negative
     * number, gives an ArrayDeque.
     */
    constructor(i:Int) {
        value =  when (i) {
            1 -> HashMap<Any, Any>()
            2 -> TaskImpl<Any>()
            else -> ArrayDeque<Any>()
        }
    }
constructor(view: View) {
    this.value = view
}


    fun setException(e: Exception) {
        val task = value as TaskImpl<*>
        // Completion happens at most once under the task lock: waiters are woken and listeners
        // notified while the lock is still held.
        val result = synchronized(task.lock) {
            if (task.complete) {
                false
            } else {
                task.complete = true
                task.exception = e
                (task.lock as java.lang.Object).notifyAll()
                task.notifyListeners()
                true
            }
        }
        // A second call on a task that is already complete leaves the stored exception unchanged
        // and throws instead.
        if(!result){
            throw IllegalStateException("Cannot set the error on a completed task.")

        }
    }

    override fun onError(e: Exception) {
        if (e is ApiException){
            // Only an HTTP 403 whose error code equals INVALID_DATA's name marks the session
            // expired; every other error is ignored.
            if (e.response.raw.code == 403
                && e.errorCode == ERROR_CODE.INVALID_DATA.name){
                (value as ChatViewModel).sessionInfoLiveData.setValue(ZDGCSessionInfo.SESSION_EXPIRED)
            }

        }

    }
    override fun onCanceled() {
        (value as CanceledRelay).target.cancel()
    }


    fun getFloat(key: String?, index: Any?): Float {
        @Suppress("UNCHECKED_CAST")
        val map = value as HashMap<Any?, HashMap<String?, FloatArray?>?>
        // A missing index or key, a null array or an empty array all give NaN. Otherwise the
        // result is the array's first element, so [2.5, 7.0] gives 2.5.
        if (map.containsKey(index)) {
            map[index]?.let {
                if (it.containsKey(key)) {
                    val floatArray = it[key]
            if (floatArray == null) return  Float.NaN
                    return if (floatArray.isNotEmpty()) floatArray[0] else Float.NaN
                }
            }
        }
        return Float.NaN
    }

}
