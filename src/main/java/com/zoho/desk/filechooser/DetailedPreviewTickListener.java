/*
 * Each chronometer tick moves the preview activity's progress bar and position label to match its
 * player, and adds one to the activity's elapsedTicks counter. The listener keeps the activity it
 * was built with and writes that activity's fields directly.
 */
package com.zoho.desk.filechooser;

import android.widget.Chronometer;

public final class DetailedPreviewTickListener implements Chronometer.OnChronometerTickListener {

    public final ZDFileChooserDetailedPreviewActivity activity;

    public DetailedPreviewTickListener(ZDFileChooserDetailedPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
        ZDFileChooserDetailedPreviewActivity detailedPreviewActivity = this.activity;
        detailedPreviewActivity.elapsedTicks++;
        int duration = detailedPreviewActivity.player.getDuration();
        double currentPosition = (double) detailedPreviewActivity.player.getCurrentPosition() * 1.0d;
        double progress = currentPosition / ((double) duration);
        // Progress is a percentage of the duration. For example, 30000 ms into a 120000 ms clip
        // gives 0.25 × 100, which rounds to 25.
        detailedPreviewActivity.progressBar.setProgress((int) Math.round(progress * 100.0d));
        detailedPreviewActivity.positionText.setText(ZDFileChooserUtil.getDuration((long) detailedPreviewActivity.player.getCurrentPosition()));
    }
}
