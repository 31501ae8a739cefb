/*
 * Resets the fragment to a stopped state when the video finishes. It restores the play icon, stops
 * the timer, sets the start-time label to the full duration and shows the controls again. It uses
 * the fragment's bound view fields directly.
 */
package com.zoho.desk.conversation.carousel

import android.media.MediaPlayer
import android.view.View
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.util.ZDUtil

class VideoCompletionListener(private val fragment: VideoCarouselFragment) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        fragment.playIconView!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        fragment.timer!!.stop()
        fragment.startTimeView!!.text = ZDUtil.getDuration(fragment.videoView!!.duration.toLong())
        fragment.controlsLayout!!.visibility = View.VISIBLE
        fragment.playIconView!!.visibility = View.VISIBLE
    }

}
