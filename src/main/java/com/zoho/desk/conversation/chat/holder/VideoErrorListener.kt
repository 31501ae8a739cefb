/*
 * On a playback error, this restores the play icon and stops the timer; returning true marks the
 * error as handled, so MediaPlayer does not also signal completion.
 */
package com.zoho.desk.conversation.chat.holder

import android.media.MediaPlayer
import com.zoho.desk.conversation.R

class VideoErrorListener constructor(val holder: VideoAttachmentHolder) : MediaPlayer.OnErrorListener {

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        holder.downloadButton.setImageResource(R.drawable.zd_play_1)
        holder.timer.stop()
        return true
    }
}
