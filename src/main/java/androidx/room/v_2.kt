/*
 * Runs one of several UI jobs picked by taskType, casting the payload to the type each job needs.
 * Type 1 switches a toggle off, types 2 and 3 call into a fragment and a calendar layout manager,
 * and any other type pushes a bot card image activity's content below the status bar.
 */
package androidx.room

import android.graphics.Rect
import android.widget.FrameLayout
import com.zoho.desk.ui.datetimepicker.date.CalendarLayoutManager
import com.zoho.livechat.android.ViewBotCardImageActivity
import ui.ViewToggle
import java.util.Collections

class v_2(
    val taskType: Int,
    val payload: Any?
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                payload as x_2
                Collections.emptyList<Any>()
                throw NullPointerException()
            }
            1 -> {
                val toggle = payload as ViewToggle
                toggle.toggle(false)
            }
            2 -> {
                com.zoho.desk.platform.sdk.ui.fragments.b0_2.c(
                    payload as com.zoho.desk.platform.sdk.ui.fragments.b0_2
                )
            }
            3 -> {
                val manager = payload as CalendarLayoutManager
                manager.b().f()
            }
            else -> {
                val activity = payload as ViewBotCardImageActivity

                val g = ViewBotCardImageActivity.g

                // Offset the content below the status bar
                val rect = Rect()
                // The top of the window's visible frame is the height taken by the status bar; for
                // example, a top of 63 px gives a top margin of 63 px.
                activity.window.decorView.getWindowVisibleDisplayFrame(rect)
                val statusBarHeight = rect.top
                val params = activity.d.getLayoutParams() as FrameLayout.LayoutParams
                params.topMargin = statusBarHeight
                activity.d.setLayoutParams(params)
            }
        }
    }
}
