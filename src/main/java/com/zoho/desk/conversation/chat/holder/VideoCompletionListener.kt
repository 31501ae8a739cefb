/*
 * When playback finishes, this resets the seek bar to zero, shows the play icon again and stops
 * the timer so ticks no longer move progress.
 */
package com.zoho.desk.conversation.chat.holder

import android.media.MediaPlayer
import com.zoho.desk.conversation.R

class VideoCompletionListener constructor(val holder: VideoAttachmentHolder) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        holder.progressBar.progress = 0
        holder.downloadButton.setImageResource(R.drawable.zd_play_1)
        holder.timer.stop()
    }
}
