/*
 * A ConstraintLayout that plays either audio or video through one inflated layout, using a
 * VideoView for playback in both modes. Each constructor inflates the layout, then initPlayer
 * reads mediaType and path from XML attributes and calls renderView. renderView looks up and tints
 * the child views, sizes them through type(), wires the playback and seek listeners when a path is
 * set, and applies loaderVisibility. start, pause, resume and stop keep the play icons, the
 * VideoView and the Chronometer in step, and each chronometer tick moves the seek bar through
 * updateSeekProgress. The seek bar works in percent (0..100) of the duration, and only the release
 * handler turns it back into milliseconds.
 */
package com.zoho.desk.filechooser

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class ZDMediaPlayer : ConstraintLayout {

    companion object {

        /**
         * These values are compared against mediaType, and type() and renderView compare against
         * the same literal strings. For control visibility, loaderVisibility treats any value
         * other than VIDEO as audio.
         */
        const val AUDIO = "audio"
        const val VIDEO = "video"

        /** A tap on the video shows or hides the play overlay. */
        @JvmStatic
        fun toggleActionVisibility(player: ZDMediaPlayer, view: View) {
            player.playAction?.let {
                // The overlay ends up in the opposite state, so VISIBLE becomes GONE and INVISIBLE
                // or GONE becomes VISIBLE.
                val shouldShow = it.visibility == View.VISIBLE
                val shouldHide = shouldShow == true
                it.visibility = if (shouldHide) View.GONE else View.VISIBLE
            }
        }

        /** The audio row's play icon: pauses or plays. */
        @JvmStatic
        fun toggleAudioPlayIcon(player: ZDMediaPlayer, view: View) = with(player) {
            // The choice follows the VideoView's real playing state rather than the icon shown, so
            // a stale icon cannot invert the action.
            if (isPlaying()) {
                pause()
                audioPlayIcon?.setImageResource(R.drawable.zd_play)

            } else {
                start()
                audioPlayIcon?.setImageResource(R.drawable.zd_pause)
            }
        }

        /** The video overlay's play action: pauses (overlay stays) or plays (overlay hides). */
        @JvmStatic
        fun togglePlayAction(player: ZDMediaPlayer, view: View) = with(player) {
            // After a pause the overlay stays visible so the user can tap it to resume. After a
            // start it hides, and a tap on the video brings it back through
            // toggleActionVisibility.
            if (isPlaying()) {
                pause()
                playAction?.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
                playAction?.visibility = View.VISIBLE
            } else {
                start()
                playAction?.setImageResource(R.drawable.zd_pause_video)
                playAction?.visibility = View.GONE
            }
        }

        /** Moves the seek bar along with the playback position on each timer tick. */
        @JvmStatic
        fun updateSeekProgress(player: ZDMediaPlayer, timeLine: SeekBar, chronometer: Chronometer) = with(player) {
            val duration = duration()
            // The result is a percent of the duration. For example, position 30000 ms with
            // duration 120000 ms gives 0.25 * 100 = 25.
            timeLine.progress = (getCurrentPosition() * 1.0 / duration * 100).roundToInt()
        }

    }

    var videoPreview: VideoView? = null
    /**
     * Starts as VIDEO and is replaced by the XML attribute in initPlayer or by setMediaType.
     */
    private var mediaType: String = VIDEO
    private var audioPlayIcon: ImageView? = null

    private var length: TextView? = null
    var timer: Chronometer? = null
    var uri: Uri = Uri.parse("")
    /**
     * When true, a spinner replaces the audio play icon. Change it through downloadLoader() so
     * that the visibility is refreshed.
     */
    var downloadLoader: Boolean = false
    /**
     * Holds the last seek bar value (0..100), which onStopTrackingTouch turns into a seek
     * position.
     */
    private var progress: Int = 0
    private var audioDownloadIndicator: ProgressBar? = null
    private var playAction: ImageView? = null
    /**
     * Read from XML before renderView runs. A later assignment only takes effect the next time
     * renderView runs, through setMediaType.
     */
    var path: String? = null

    constructor(context: Context) : super(context) {
        // Inflation has to come before initPlayer, because renderView finds every child by id.
        inflate(context, R.layout.zd_media_player_layout, this)
        initPlayer(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.zd_media_player_layout, this)
        initPlayer(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.zd_media_player_layout, this)
        initPlayer(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.zd_media_player_layout, this)
        initPlayer(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * This can run more than once (setMediaType calls it again), and each run re-binds the
     * listeners and sets the video URI again. The layout must contain the download indicator and
     * the play status icon, because both are dereferenced with !!.
     */
    private fun renderView() {
        videoPreview = findViewById(R.id.video_preview)
        val timeLine = findViewById<AppCompatSeekBar>(R.id.audio_progress)
        val progressDrawable = timeLine.progressDrawable
        // MULTIPLY mixes the accent color into the existing progress drawable instead of replacing
        // it.
        progressDrawable.setColorFilter(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), PorterDuff.Mode.MULTIPLY)
        timeLine.thumbTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        length = findViewById(R.id.length)
        length?.setTextColor(if (mediaType == "audio") ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY) else Color.WHITE)
        audioPlayIcon = findViewById(R.id.play_status_icon)
        playAction = findViewById(R.id.play_action)
        audioPlayIcon?.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        timer = findViewById(R.id.timer)
        audioDownloadIndicator = findViewById(R.id.audio_download_indicator)
        DrawableCompat.setTint(audioDownloadIndicator!!.indeterminateDrawable, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        type()
        // Without a path no URI is set, and neither the VideoView nor the seek bar gets listeners.
        // The play icon click handlers below are still attached.
        path?.let {
            videoPreview?.apply {
                tag = it
                setVideoURI((Uri.parse(it)))
                // On completion the bar returns to 0 and both icons show play again. The overlay's
                // visibility is left unchanged.
                setOnCompletionListener {
                    timeLine.progress = 0
                    timer?.stop()
                    audioPlayIcon?.setImageResource(R.drawable.zd_play)
                    playAction?.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
                }

                setOnPreparedListener {
                    // The duration is only known once the media is prepared, so the length label
                    // is filled here.
                    length?.text = getDuration(duration().toLong())
                }

                setOnErrorListener { mp, what, extra ->
                    timer?.stop()
                    audioPlayIcon?.setImageResource(R.drawable.zd_play)
                    playAction?.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
                    // Returning true tells VideoView the error is handled, so its default error
                    // handling is skipped.
                    true
                }

                timeLine.progress = 0

                timeLine.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // This records every change, including programmatic ones such as the tick
                        // updates and the reset on completion.
                        this@ZDMediaPlayer.progress = progress
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        timer?.stop()
                        // Pausing while dragging stops the position from moving under the user's
                        // finger.
                        pause()
                        audioPlayIcon?.setImageResource(R.drawable.zd_play)
                        playAction?.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        this@apply.start()
                        // Converts the percent back to milliseconds. For example, progress 40 with
                        // duration 90000 gives seekTo(36000).
                        this@apply.seekTo((duration().toDouble() * (progress / 100.0f)).toInt())
                        timer?.start()
                        audioPlayIcon?.setImageResource(R.drawable.zd_pause)
                        playAction?.setImageResource(R.drawable.zd_pause_video)
                    }
                })
                // Tapping the video shows or hides the play action overlay
                setOnClickListener { toggleActionVisibility(this@ZDMediaPlayer, it) }
            }
        }

        // Uses !!, so the layout must contain play_status_icon.
        this.audioPlayIcon!!.setOnClickListener { toggleAudioPlayIcon(this, it) }
        playAction?.setOnClickListener { togglePlayAction(this, it) }


        loaderVisibility()
    }

    private fun initPlayer(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZDMediaPlayer)

        // If the attribute is missing, the mode falls back to VIDEO.
        mediaType = typedArray.getString(R.styleable.ZDMediaPlayer_mediaType) ?: VIDEO

        // path is read before renderView so the VideoView can be given its URI during rendering.
        path = typedArray.getString(R.styleable.ZDMediaPlayer_path)

        renderView()

        // The typed array is recycled only after renderView, once both attributes have been read.
        typedArray.recycle()

    }

    /**
     * There are two independent switches. downloadLoader swaps the spinner and the audio play
     * icon, while mediaType chooses between the audio controls container and the video overlay.
     */
    private fun loaderVisibility() {
        audioDownloadIndicator?.visibility = if (downloadLoader) View.VISIBLE else View.GONE
        audioPlayIcon?.visibility = if (downloadLoader) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(R.id.audio_action_icon).visibility = if(this.mediaType == VIDEO) View.GONE else View.VISIBLE
        playAction?.visibility = if(mediaType == VIDEO) View.VISIBLE else View.GONE
    }

    /**
     * Assigning the downloadLoader property directly does not update any views, but this setter
     * does.
     */
    fun downloadLoader(downloadLoader: Boolean) {
        this.downloadLoader = downloadLoader
        loaderVisibility()
    }

    fun setMediaType(mediaType: String) {
        this.mediaType = mediaType
        // type() runs here and again inside renderView, which also rebinds all the listeners.
        type()
        renderView()
    }

    /**
     * Returns -1 when there is no VideoView.
     */
    fun duration() = videoPreview?.duration ?: -1

    private fun getCurrentPosition() = videoPreview?.currentPosition ?: 0

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss once the value reaches an hour. For example,
     * 75000 gives "01:15", 3725000 gives "01:02:05", and -1 gives "00:00".
     */
    fun getDuration(aLong: Long): String {
        val format: String
        if (TimeUnit.MILLISECONDS.toHours(aLong) == 0L) {
            format = java.lang.String.format("%02d:%02d", *arrayOf<Any>(
                    TimeUnit.MILLISECONDS.toMinutes(aLong) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(aLong)),
                    TimeUnit.MILLISECONDS.toSeconds(aLong) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(aLong))))
        } else {
            format = java.lang.String.format("%02d:%02d:%02d", *arrayOf<Any>(
                    TimeUnit.MILLISECONDS.toHours(aLong),
                    TimeUnit.MILLISECONDS.toMinutes(aLong) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(aLong)),
                    TimeUnit.MILLISECONDS.toSeconds(aLong) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(aLong))))
        }

        return format
    }

    /**
     * Returns false when there is no VideoView.
     */
    fun isPlaying() = videoPreview?.isPlaying ?: false

    /**
     * pause, resume, start and stop each set both the audio icon and the overlay icon, whatever
     * the mode, because only one of them is visible.
     */
    fun pause() {
        audioPlayIcon?.setImageResource(R.drawable.zd_play)
        playAction?.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        videoPreview?.pause()
        timer?.stop()
    }


    fun resume() {
        audioPlayIcon?.setImageResource(R.drawable.zd_pause)
        playAction?.setImageResource(R.drawable.zd_pause_video)
        videoPreview?.resume()
        startTimer()
    }

    fun start() {
        audioPlayIcon?.setImageResource(R.drawable.zd_pause)
        playAction?.setImageResource(R.drawable.zd_pause_video)
        videoPreview?.start()
        startTimer()
    }

    fun stop() {
        audioPlayIcon?.setImageResource(R.drawable.zd_play)
        playAction?.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        videoPreview?.stopPlayback()
        stopTimer()
    }

    /**
     * The tick listener is reinstalled on every start, and it captures the seek bar found here.
     */
    private fun startTimer() {
        val timeLine = findViewById<AppCompatSeekBar>(R.id.audio_progress)
        timer?.start()
        // Moves the seek bar along with the playback position on each tick
        timer?.onChronometerTickListener = Chronometer.OnChronometerTickListener { updateSeekProgress(this, timeLine, it) }
    }

    private fun stopTimer() {
        timer?.stop()
    }

    /**
     * Video mode gets a seek bar at 90% width. Audio mode gets one at 50% width and collapses the
     * VideoView's height to 1 so it still plays but takes almost no space. Any other mediaType
     * leaves both sizes unchanged.
     */
    private fun type() {
        val timeLine = findViewById<AppCompatSeekBar>(R.id.audio_progress)
        val layoutAudioProgress = timeLine.layoutParams as ConstraintLayout.LayoutParams
        if (mediaType == "video") {
            layoutAudioProgress.matchConstraintPercentWidth = 0.9f
        } else if (mediaType == "audio") {
            videoPreview?.let {
                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                // This mutates the VideoView's existing params object in place, without
                // reassigning it to the view.
                layoutParams?.height = 1
            }
            layoutAudioProgress.matchConstraintPercentWidth = 0.5f
        }
        // Reassigning the params is what makes the width change apply.
        timeLine.layoutParams = layoutAudioProgress
    }
}
