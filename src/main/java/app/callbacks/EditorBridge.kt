/*
 * Lets one stored target answer several callback interfaces, each method casting it to the type it
 * needs. The q_2 callbacks a, b and e take the target's lock m, update i, j or l, and then call a
 * static q_2 method. The unlock is in finally, so a call that throws still releases the lock. The
 * other methods drive a location request, a wheel picker or editor colors.
 */
package app.callbacks

import android.os.Bundle
import android.os.RemoteException
import com.google.android.gms.common.api.Status
import com.zoho.desk.conversation.ZDEditorUtils
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import d9.z_2
import g8.e1_2
import g8.q_2
import java.util.Calendar
import location.tasks.v_2

class EditorBridge : e1_2, g8.m_2<f8.a_2.e_2, Any?>, ec.b_2, ZDEditorUtils.EditorListener {
    /**
     * Each method casts this to its own type, so a target of another type makes that method throw
     * ClassCastException.
     */
    val target: Any?

    constructor(target: Any?) {
        this.target = target
    }

    constructor(client: q_2) {
        target = client
    }

    override fun a(extras: Bundle?) {
        (this.target as q_2).m.lock()
        try {

            // The first non-null bundle is stored as is, and later ones are merged in with putAll,
            // so the newer value wins on a duplicate key.
            if ((this.target as q_2).i == null) {
                (this.target as q_2).i = extras
            } else if (extras != null) {
                (this.target as q_2).i!!.putAll(extras)
            }

            (this.target as q_2).j = e8.a_2.e
            q_2.k(this.target as q_2)
        } finally {
            (this.target as q_2).m.unlock()
        }
    }

    override fun b(result: e8.a_2?) {
        (this.target as q_2).m.lock()
        try {
            (this.target as q_2).j = result
            q_2.k(this.target as q_2)
        } finally {
            (this.target as q_2).m.unlock()
        }
    }

    override fun bubbleDirection(): String {
        val locale =
            (this.target as ZDRichTextEditor).getResources().getConfiguration().locale
        return if (h0.g_2.a_2.a(locale) == 0) "left" else "right"
    }

    @Throws(RemoteException::class)
    override fun c(client: f8.a_2.e_2, source: l9.k_2<Any?>) {
        val locationClient = client as v_2
        val request = d9.b_2(0, Long.MAX_VALUE, false)
        val callback = d9.f_2(source)
        // When K(z_2.b) is false, the request is never sent and the callback gets Status.e and the
        // zzd() value at once.
        if (locationClient.K(z_2.b)) {
            (locationClient.B() as z8.h_2).d0(
                request,
                callback
            )
        } else {
            callback.U(Status.e, (locationClient.B() as z8.h_2).zzd())
        }
    }

    override fun d(wheel: fc.g_2) {
        val calendar = this.target as Calendar
        wheel.e.setTimeZone(wheel.a_5.d())
        wheel.b = calendar
        val index = wheel.c(calendar)
        // A negative index skips the picker; when the picker's value is still 0 the index is
        // assigned directly, and otherwise it goes through c.
        if (index > -1) {
            val picker = wheel.d
            if (picker.value == 0) {
                picker.value = index
            } else {
                picker.c(index)
            }
        }
    }

    override fun e(cause: Int, flag: Boolean) {
        (this.target as q_2).m.lock()
        try {
            // l lets the U path run only once in a row: a call that takes it sets l, and the next
            // call goes to j and clears l, so while k.f() stays true the calls alternate U, j, U.
            if (!(this.target as q_2).l && (this.target as q_2).k != null && (this.target as q_2).k!!
                    .f()
            ) {
                (this.target as q_2).l = true
                (this.target as q_2).e.U(cause)
            } else {
                (this.target as q_2).l = false
                q_2.j(this.target as q_2, cause, flag)
            }
        } finally {
            (this.target as q_2).m.unlock()
        }
    }

    override fun bubbleBackground(): String? {
        return String.format(
            "#%06x",
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR) and 16777215
        )
    }

    override fun editorTextColor(): String? {
        return ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
    }

    override fun showMoreTextColor(): String? {
        return ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
    }
}
