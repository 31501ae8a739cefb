/*
 * One click listener class serves many views: actionType decides what holder is and what a click
 * does. The actions are selecting a card layout, dismissing a dialog, opening a JSON source in a
 * custom tab, opening an attachment preview, toggling audio, hiding a date picker's year list, or
 * flipping a time picker's AM/PM. Any other actionType treats holder as a no-argument function and
 * calls it. holder must have the type its actionType expects, or the cast throws
 * ClassCastException on click, not at construction.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import app.datepicker.DatePickerDialog2
import timepicker.TimePickerDialog2
import com.zoho.desk.conversation.chat.holder.ImagePreviewHolder
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.filechooser.ZDMediaPlayer
import com.zoho.desk.ui.datetimepicker.time.TimePoint
import org.json.JSONObject

class DelegatingClickListener(private val actionType: Int, private val holder: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                (holder as SelectionCardHolder).apply {
                    // Only clicks that come with a press go through. A click triggered from code
                    // without a press is ignored.
                    if (v.isPressed) {
                        ZDChatActionUtil.onLayoutSelected(actionListener, chatModel!!, layout!!, chatLayout!!)
                    }
                }
            }
            1 -> (holder as AlertDialog).apply {
                dismiss()

            }
            // The JSON must carry source, or getString throws, and v's context must be an Activity
            // for the cast.
            2 -> (holder as JSONObject).let {
                val source = it.getString("source")
                ZDUtil.openCustomTab(v.context as Activity, source)
            }

            // Nothing happens until the attachment file exists on disk. Then the detail view opens
            // with the file and the attachment taken from the model's message.
            3 -> {
                (holder as ImagePreviewHolder).apply {
                    getAttachmentFile().apply {
                        if (exists()) {
                            com.zoho.desk.conversation.util.ZDUtil.openDetailView(holder.itemView.context, this, ZDAttachmentUtil.getAttachment(model.message))
                        }
                    }
                }
            }
            4 -> ZDMediaPlayer.toggleAudioPlayIcon(holder as ZDMediaPlayer, v)
            // A click only hides the year picker; nothing here shows it again.
            5 -> (holder as DatePickerDialog2).let {
                it.setYearPickerVisible(false)
            }

            // The flip is skipped when the lower bound (minTime or the first selectable time) is
            // at or after a default-constructed TimePoint. It is also skipped when the upper bound
            // (maxTime or the last selectable time) is before that TimePoint.
            6 -> (holder as TimePickerDialog2).let {
                val selection = it.selectableTimes
                // The AM/PM choice only flips when neither bound rules out the current time
                val isBeforeMin = TimePoint().let { now ->
                    val min = selection.minTime
                    (min != null && min >= now) ||
                            (selection.selectableTimes.isNotEmpty() && selection.selectableTimes.first() >= now)
                }
                // Example: with minTime null, an empty list and maxTime before the reference
                // point, isBeforeMin is false but isAfterMax is true, so nothing flips.
                if (!isBeforeMin) {
                    val isAfterMax = TimePoint().let { now ->
                        val max = selection.maxTime
                        (max != null && max < now) ||
                                (selection.selectableTimes.isNotEmpty() && selection.selectableTimes.last() < now)
                    }
                    if (!isAfterMax) {
                        // AM reads as 0 and PM as 1, so the value toggles between them. A missing
                        // picker counts as 0 and maps to 1, but the ?. call below then does
                        // nothing.
                        val newAmOrPm = when (val currentValue = it.timePicker?.let { picker -> if (picker.isAm()) 0 else 1 } ?: 0) {
                            1 -> 0
                            0 -> 1
                            else -> currentValue
                        }
                        it.timePicker?.setAmOrPm(newAmOrPm)
                    }
                }
            }
            else ->{
                (holder as ()->Unit).invoke()
            }
        }
    }
}
