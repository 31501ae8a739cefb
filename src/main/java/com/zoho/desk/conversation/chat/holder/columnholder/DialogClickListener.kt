/*
 * Opens a picker on click. Type 0 shows a DatePickerDialog2 unless it is already showing, so
 * repeated taps never stack dialogs. Any other type makes a FrameLayout visible. A mismatched
 * target throws ClassCastException.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import app.datepicker.DatePickerDialog2

class DialogClickListener(
    private val target: KeyEvent.Callback,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val dialog = target as DatePickerDialog2
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
            else -> {
                val frameLayout = target as FrameLayout
                frameLayout.visibility = View.VISIBLE
            }
        }
    }
}
