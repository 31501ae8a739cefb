/*
 * Lets the user scrub the video with the seek bar, whose 0 to 100 progress is mirrored in
 * holder.playbackProgress. Touching the bar pauses the video and the timer; releasing it resumes
 * playback and seeks to that percentage.
 */
package com.zoho.desk.conversation.chat.holder

import android.widget.SeekBar
import android.widget.VideoView
import com.zoho.desk.conversation.R

class VideoSeekBarListener constructor(val holder: VideoAttachmentHolder, val videoView: VideoView) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // This fires for user drags and also when the tick listener sets the progress, so
        // playbackProgress follows the bar either way.
        holder.playbackProgress = progress

        if (progress == 100) {
            holder.downloadButton.setImageResource(R.drawable.zd_play_1)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        holder.downloadButton.setImageResource(R.drawable.zd_play_1)
        holder.timer.stop()
        videoView.pause()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        videoView.start()
        holder.downloadButton.setImageResource(R.drawable.zd_play_2)
        // For example, a duration of 60000 ms and progress 25 give 60000 × 0.25 = 15000 ms.
        // Dividing by 100f keeps the fraction; integer division would give 0.
        videoView.seekTo((holder.videoPreview.duration.toDouble() * (holder.playbackProgress / 100f)).toInt())

        holder.timer.start()
    }
}
