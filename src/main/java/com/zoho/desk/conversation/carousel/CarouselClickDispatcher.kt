/*
 * Routes media and picker clicks by action code: code 0 returns the carousel's message as an OK
 * result, code 1 plays or pauses a video fragment, code 2 opens a downloaded attachment, code 3
 * hands off to ZDMediaPlayer, code 6 pages the date picker back a month, and every other code,
 * including 4 and 5, cancels the time picker. Each branch reads and changes state owned by its
 * target, so the dispatcher keeps no state of its own beyond the code and target.
 */
package com.zoho.desk.conversation.carousel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Chronometer
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.holder.AttachmentViewHolder
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.desk.filechooser.ZDMediaPlayer
import app.datepicker.DatePickerDialog2
import date.model.YearMonth
import timepicker.TimePickerDialog2

/**
 * The action code selects the target type. The target must match that code, or the cast throws
 * ClassCastException, and every code without its own branch is treated as a TimePickerDialog2.
 * (The platform's chip and web view clicks live in com.zoho.desk.platform.sdk.ui.classic.)
 */
class CarouselClickDispatcher(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> (target as ZDCarouselActivity).apply {
                // With nothing selected the click is ignored and the activity stays open.
                if (getSelectedValues().isNotEmpty()) {
                    val intent = Intent()
                    intent.putExtra("message", message)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            1 -> (target as VideoCarouselFragment).apply {
                if (videoView!!.isPlaying) {
                    playIconView!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
                    videoView!!.pause()
                    timer!!.stop()
                } else {
                    playIconView!!.setImageResource(R.drawable.zd_baseline_pause_circle_filled_24)
                    videoView!!.start()
                    timer!!.start()
                    // The tick listener is set again on each play; on every chronometer tick it
                    // shows the video's current position in the elapsed-time label.
                    timer!!.onChronometerTickListener = Chronometer.OnChronometerTickListener { chronometer ->
                        startTimeView?.text = ZDUtil.getDuration(videoView!!.currentPosition.toLong())
                    }
                }
                // Both branches show the controls and refresh the total-duration label from the
                // video's duration.
                showControls(view)
                endTimeView!!.text = ZDUtil.getDuration(videoView!!.duration.toLong())
            }
            2 -> (target as AttachmentViewHolder).apply {
                val file = getAttachmentFile()
                // Only a file already on disk is opened; otherwise the click does nothing.
                if (file.exists()) {
                    val attachment = ZDAttachmentUtil.getAttachment(model.message)
                    val context = this.itemView.context
                    ZDUtil.openDetailView(context, file, attachment)
                }
            }
            3 -> (target as ZDMediaPlayer).apply {
                ZDMediaPlayer.togglePlayAction(this, view)
            }
          6 -> (target as DatePickerDialog2).apply {
              val current = currentMonth
              // One month back; January wraps to December of the previous year
              val month = (current.month.number - 1).takeIf { it >= 0 } ?: 11
              val year = if (month == 11) current.year - 1 else current.year
              val prev = YearMonth(year, month)
              calendarView.scrollToMonth(prev)
          }

            else -> {
                (target as TimePickerDialog2).apply {
                    cancel()
                }
            }
        }
    }
}
