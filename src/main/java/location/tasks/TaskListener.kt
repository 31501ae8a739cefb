/*
 * Adapts one stored object to several callback interfaces by casting it to whatever each callback
 * needs: a TextView for link clicks, f9.e_2 for invokeRemote, h8.k_2 for cancellation and l9.k_2
 * for location task results. Which callbacks work depends on what was stored, and the others throw
 * ClassCastException.
 */
package location.tasks

import android.app.Activity
import android.location.Location
import android.os.RemoteException
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.chat.util.ZDUtil.ClickableLinkMovementMethod.LinkClickCallback

class TaskListener : Continuation<Location, Any?>, l9.b_2, LinkClickCallback {
    val runnable: Any

    constructor(runnable: Any){
        this.runnable = runnable
    }
    constructor(run : ViewGroup){
        // Stores the group's overlay, not the group itself.
        runnable = run.getOverlay()
    }
    override // ZDUtil.ClickableLinkMovementMethod.LinkClickCallback
    fun onUrlClick(url: String?) {
        val context = (runnable as TextView).getContext()
        ZDUtil.openCustomTab(context as Activity, url ?: "")
    }
    fun invokeRemote() {
        try {
            (runnable as f9.e_2).D()
        } catch (remoteException: RemoteException) {
            throw g9.o_2(remoteException)
        }
    }

    override fun onCanceled() {
        val localDispatchingGuidelines = runnable as h8.k_2
        try{
            localDispatchingGuidelines.cancel()
        }catch(e: RemoteException){

        }
    }

    override fun then(task: Task<Location>): Any? {
        val supplierMethod = runnable as l9.k_2

        if(task.isSuccessful){
            supplierMethod.d(task.result as Location)
        }else{
            val exception = task.exception
            h8.p_2.i(exception)
            supplierMethod.c(exception)
        }
        // Returns null whether the task succeeded or failed.
        return null
    }
}
