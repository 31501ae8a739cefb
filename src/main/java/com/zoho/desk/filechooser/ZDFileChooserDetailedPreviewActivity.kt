/*
 * Builds its view in code: a VideoView plays the file from the "path" extra, and a Chronometer
 * ticks beside it, started when playback is prepared and stopped on completion or pause. Each tick
 * goes to DetailedPreviewTickListener, which is given this activity; the public player,
 * progressBar and positionText fields are reachable through it.
 */
package com.zoho.desk.filechooser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

/**
 * Plays the video or audio file at the extra "path", with its progress and position. From the
 * chooser ("isChooser") it also offers select, which returns that path.
 */
class ZDFileChooserDetailedPreviewActivity : AppCompatActivity() {

    @JvmField var elapsedTicks = 0
    /**
     * Assigned in onCreate; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var player: VideoView
    lateinit var progressBar: ProgressBar
    lateinit var positionText: TextView
    private lateinit var ticker: Chronometer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("path") ?: ""
        title = intent.getStringExtra("fileName")
        player = VideoView(this)
        // Progress runs from 0 to 100.
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        positionText = TextView(this).apply {
            setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        }
        ticker = Chronometer(this).apply { onChronometerTickListener = DetailedPreviewTickListener(this@ZDFileChooserDetailedPreviewActivity) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
            addView(player, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(progressBar)
            addView(positionText)
            addView(ticker)
            if (intent.getBooleanExtra("isChooser", false)) {
                addView(Button(context).apply {
                    text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SELECT)
                    setOnClickListener {
                        // The "path" extra is what ZDFileChooserActivity.onActivityResult reads to
                        // finish the chooser.
                        setResult(Activity.RESULT_OK, Intent().putExtra("path", path))
                        finish()
                    }
                })
            }
        })
        player.setVideoURI(Uri.fromFile(File(path)))
        // Playback and the ticker start together, and only once the file is ready.
        player.setOnPreparedListener {
            player.start()
            ticker.start()
        }
        player.setOnCompletionListener { ticker.stop() }
    }

    override fun onPause() {
        // Both stop when the screen leaves the foreground; nothing here restarts them on resume.
        player.pause()
        ticker.stop()
        super.onPause()
    }
}
