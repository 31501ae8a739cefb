package com.zoho.desk.conversation.chat.holder

import android.widget.Chronometer
import kotlin.math.roundToInt

class PlaybackTickListener constructor(val holder: VideoAttachmentHolder) : Chronometer.OnChronometerTickListener {

    override fun onChronometerTick(chronometer: Chronometer?) {

        holder.playbackProgress += 1

        val videoView = holder.videoPreview

        // For a position of 3000 ms in 12000 ms this is 25.0. The division is done in doubles, and
        // an unknown or zero duration gives a progress of zero.
        val duration = videoView.duration
        val progress = if (duration > 0) (videoView.currentPosition * 1.0 / duration) * 100 else 0.0

        val seekBarProgress = progress.roundToInt()

        holder.progressBar.progress = seekBarProgress
    }
}
