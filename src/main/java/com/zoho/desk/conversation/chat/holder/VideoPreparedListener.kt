/*
 * Runs once the video is ready. It shows the video's length, starts the chronometer whose ticks
 * drive the seek bar, and attaches the seek bar listener that lets the user scrub.
 */
package com.zoho.desk.conversation.chat.holder

import android.media.MediaPlayer
import android.widget.VideoView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.util.ZDUtil

class VideoPreparedListener constructor(val holder: VideoAttachmentHolder, val videoView: VideoView) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer?) {
        holder.downloadButton.setImageResource(R.drawable.zd_play_1)
        // The duration, in milliseconds, is known only after preparation, which is why the length
        // is filled in here rather than at bind.
        holder.lengthView.text = ZDUtil.getDuration(holder.videoPreview.duration.toLong())
        holder.timer.start()
        holder.timer.onChronometerTickListener = PlaybackTickListener(holder)
        // Progress starts at zero for the newly prepared video.
        holder.progressBar.progress = 0
        holder.progressBar.setOnSeekBarChangeListener(VideoSeekBarListener(holder, videoView))
    }
}
