/*
 * On each timer tick, moves the seek bar to the player's current position as a percentage of the
 * duration and updates the elapsed-time label from that position.
 */
package com.zoho.desk.conversation.carousel

import android.widget.Chronometer
import com.zoho.desk.conversation.util.ZDUtil

class VideoTickListener(private val fragment: VideoCarouselFragment) : Chronometer.OnChronometerTickListener {

    override fun onChronometerTick(chronometer: Chronometer?) {
        // The increment is replaced whenever setting the bar below changes its value and so
        // triggers VideoSeekListener.onProgressChanged.
        ++fragment.playbackProgress
        val totalTime = fragment.videoView!!.duration
        val currentTime = fragment.videoView!!.currentPosition
        // For example, a position of 30000 out of 120000 gives 0.25 and a bar value of 25; the
        // multiplication by 1.0 leaves the ratio unchanged.
        val progress = (currentTime.toDouble() / totalTime) * 1.0
        fragment.seekBar!!.progress = Math.round(progress * 100).toInt()
        fragment.startTimeView!!.text = ZDUtil.getDuration(fragment.videoView!!.currentPosition.toLong())
    }
}
