/*
 * Passes each chronometer tick to ZDMediaPlayer.updateSeekProgress, together with the player and
 * seek bar captured at construction.
 */
package com.zoho.desk.filechooser;

import android.widget.Chronometer;

import androidx.appcompat.widget.AppCompatSeekBar;

public final class MediaPlayerTickListener implements Chronometer.OnChronometerTickListener {
    public final ZDMediaPlayer mediaPlayer;
    public final AppCompatSeekBar seekBar;

    /**
     * Takes the seek bar first and the player second, the reverse of the field order.
     */
    public MediaPlayerTickListener(AppCompatSeekBar appCompatSeekBar, ZDMediaPlayer zDMediaPlayer) {
        this.mediaPlayer = zDMediaPlayer;
        this.seekBar = appCompatSeekBar;
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
        ZDMediaPlayer.updateSeekProgress(this.mediaPlayer, this.seekBar, chronometer);
    }
}
