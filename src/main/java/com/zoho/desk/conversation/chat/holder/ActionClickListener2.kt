/*
 * Handles clicks for several chat holders, with an integer type choosing the action. Type 0
 * toggles video playback, or shows the loader when no local file exists. Type 1 forwards a layout
 * selection to ZDChatActionUtil. Type 2 opens the view-all screen for a column list. Type 3 opens
 * a date picker's year list scrolled near the selected year. Any other type dismisses a dialog and
 * then runs a callback. The listener keeps no state of its own; it reads and changes the views
 * held by its target.
 */
package com.zoho.desk.conversation.chat.holder

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import dateutils.year
import app.datepicker.DatePickerDialog2
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonViewHolder3
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.detail.ZDViewAllActivity
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import java.io.File

/**
 * type picks the action, and target and payload are cast to types that depend on it, so a
 * mismatched pair throws ClassCastException on click. (The Zia message submit and the chat
 * transfer of the gc fragments live in com.zoho.gc.livechat.)
 */
class ActionClickListener2 constructor(val type: Int, val target: Any, val payload: Any) : View.OnClickListener {

    override fun onClick(v: View?) {

        // The type selects which click action runs and how target and payload are interpreted
        when (type) {

            0 -> {

                val target = (target as VideoAttachmentHolder)

                val chat = payload as Chat

                val attachment = ZDAttachmentUtil.getAttachment(target.model.message)

                // The app id comes from the payload chat, but the message id comes from the
                // holder's model. The path must match the one VideoAttachmentHolder.loadVideo
                // checks, or a file that was already downloaded is treated as missing.
                val filePath =
                    target.itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + target.model.message.chat.messageId + "_" + attachment.name

                val file = File(filePath)

                val downloadButton = target.downloadButton

                // The video counts as available when the button carries any non-null tag or the
                // local file exists. Otherwise this branch only swaps the button for the loader.
                if (downloadButton.tag != null || file.exists()) {

                    val videoView = target.videoPreview

                    // If the layout has no video view, only the loader is hidden.
                    if (videoView != null) {
                        // The zd_play_1 icon is shown while paused and zd_play_2 while playing.
                        // The completion, error and seek listeners use the same pairing.
                        if (videoView.isPlaying) {
                            downloadButton.setImageResource(R.drawable.zd_play_1)
                            videoView.pause()
                        } else {
                            downloadButton.setImageResource(R.drawable.zd_play_2)
                            videoView.start()
                        }
                    }

                    target.downloadLoader.visibility = View.INVISIBLE
                } else {
                    target.downloadLoader.visibility = View.VISIBLE
                    downloadButton.visibility = View.GONE
                }
            }

            1 -> {

                val target = target as ButtonViewHolder3

                // Both layout fields are force-unwrapped, so a holder bound without them throws
                // NullPointerException here.
                ZDChatActionUtil.onLayoutSelected(
                    target.actionListener,
                    payload as NewChatModel,
                    target.layout!!,
                    target.chatLayout!!
                )
            }

            2 -> {

                val message = (target as ColumnListHolder).model.message

                val view = (payload as View)

                // The activity is started from the payload view's context, with the message id and
                // the model's clickable flag as extras.
                val intent = Intent(view.context, ZDViewAllActivity::class.java)
                intent.putExtra("messageId", message.chat.messageId)
                intent.putExtra("isClickable", target.model.isClickable)
                view.context.startActivity(intent)
            }

            3 -> {

                val dialog = target as DatePickerDialog2

                val layoutManager = payload as LinearLayoutManager

                dialog.yearPickerAdapter.selectedColor = dialog.maxDay ?: dialog.accentColor

                // Positions are taken as years counted from minYear. With minYear 1990 and a
                // selected year of 2000, diff is 10 and index is 8, so row 8 sits at the top and
                // the selected year appears two rows below. With diff below 2 the index would be
                // negative, so the list scrolls straight to diff instead.
                val diff = dialog.selectedDate.year() - dialog.minYear

                val index = diff - 2

                if (index >= 0) {
                    layoutManager.scrollToPositionWithOffset(index, 0)
                } else {
                    dialog.yearPickerView.scrollToPosition(diff)
                }

                // The year list is made visible only after its scroll position is set.
                dialog.setYearPickerVisible(true)
            }

            else -> {

                val dialog = target as Dialog

                val block = payload as () -> Unit

                // The dialog is dismissed before the block runs, so the callback sees it already
                // closing.
                dialog.dismiss()

                block()
            }
        }
    }
}
