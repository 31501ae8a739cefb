/*
 * On click, kind 0 shows the time picker unless it is already showing; any other kind calls
 * setCurrentItem(2, false) on it instead.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import timepicker.TimePickerDialog2

internal class TimePickerClickListener(private val picker: TimePickerDialog2, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                if (!picker.isShowing) {
                    picker.show()
                }
            }

            else -> {
                picker.setCurrentItem(2, false)
            }
        }
    }
}
