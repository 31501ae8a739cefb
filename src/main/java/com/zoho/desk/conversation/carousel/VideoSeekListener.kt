/*
 * Lets the user scrub through the video with the seek bar. Dragging pauses playback and the timer,
 * and releasing restarts playback at the chosen point and restarts the timer. playbackProgress
 * carries the last bar value between these callbacks.
 */
package com.zoho.desk.conversation.carousel

import android.widget.SeekBar
import com.zoho.desk.conversation.R

class VideoSeekListener(private val fragment: VideoCarouselFragment) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        fragment.playbackProgress = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        fragment.playIconView!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        fragment.timer!!.stop()
        fragment.videoView!!.pause()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        fragment.videoView!!.start()
        fragment.playIconView!!.setImageResource(R.drawable.zd_baseline_pause_circle_filled_24)
        val duration = fragment.videoView!!.duration
        // Treats progress as a percentage of the duration; for example, a duration of 200000 ms
        // and a progress of 25 give 200000 × 0.25 = 50000 ms.
        val currentPosition = (duration * (fragment.playbackProgress / 100F).toDouble()).toInt()

        fragment.videoView!!.seekTo(currentPosition)
        fragment.timer!!.start()
    }
}
