package app.runner

import com.facebook.react.bridge.Promise
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import l9.Task
import l9.e_2
import l9.j_2
import app.runner.f0_2
import app.runner.i0_2

/**
 * type only steers onComplete; the other callback casts context to its own expected type
 * whatever type is.
 */
class MultiCallback(private val type:Int, private val context:Any) : j_2,
    e_2 {

    override fun onComplete(task: Task) {
        // Every type hands the task to the messaging module, with context as its Promise.
        when (type) {
            else -> {
                ReactNativeFirebaseMessagingModule.m(context as Promise, task)
            }
        }
    }

    override fun then(result: Any?): Task {
        val tokenResult = result as i0_2
        val senderId = context as String
        // The returned task is the one from e(), so callers chain on that result, not on f().
        val subscribeTask = tokenResult.e(f0_2("S", senderId))
        tokenResult.f()
        return subscribeTask
    }
}
