/*
 * Holds shared helpers for three jobs: opening a local attachment file in a preview screen,
 * formatting a millisecond duration as a clock string, and setting the action bar's up button and
 * title. Both openDetailView overloads choose a screen by the prefix of the MIME type. Audio,
 * video and image files start a preview activity that receives the file's absolute path and name
 * as extras. Any other type goes to the file chooser's intent chooser.
 */
package com.zoho.desk.conversation.util

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.ActionBar
import com.zoho.desk.conversation.pojo.ZDAttachment
import com.zoho.desk.filechooser.ZDFileChooserDetailedPreviewActivity
import com.zoho.desk.filechooser.ZDFileChooserImagePreviewActivity
import com.zoho.desk.filechooser.ZDFileChooserUtil
import java.io.File
import java.util.concurrent.TimeUnit

object ZDUtil {
    /**
     * This is mutable state on a singleton, so a change made by one caller is seen by every later
     * reader.
     */
    var attachmentsFolder = "ZDAttachments"

    fun openDetailView(context: Context, file: File, attachment: ZDAttachment) {
        // A null type makes the call do nothing; otherwise the type string picks the screen in the
        // same way as the String overload.
        attachment.type?.let {
            // The default already covers video and audio; only an image prefix switches to the
            // image preview.
            var detailPreview: Class<out android.app.Activity> = ZDFileChooserDetailedPreviewActivity::class.java
            if (it.startsWith("video") || it.startsWith("audio")) {
                detailPreview = ZDFileChooserDetailedPreviewActivity::class.java
            } else if (it.startsWith("image")) {
                detailPreview = ZDFileChooserImagePreviewActivity::class.java
            }
            // Only these three prefixes get a preview screen; for example, "image/png" opens the
            // image preview and "application/pdf" goes to the chooser.
            if (it.startsWith("video") || it.startsWith("image") || it.startsWith("audio")) {
                val mainIntent = Intent(
                    context,
                    detailPreview
                )
                mainIntent.putExtra("path", file.absolutePath)
                mainIntent.putExtra("fileName", file.name)
                context.startActivity(mainIntent)
            } else {
                // Any exception from the chooser is swallowed, so an unopenable file just does
                // nothing.
                try {
                    ZDFileChooserUtil.openIntentChooser(context, file)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Uses the same routing as the attachment overload but takes the type directly, so it has no
     * null case that returns silently.
     */
    fun openDetailView(context: Context, file: File, acceptedType: String) {
        var detailPreview: Class<out android.app.Activity> = ZDFileChooserDetailedPreviewActivity::class.java
        if (acceptedType.startsWith("video") || acceptedType.startsWith("audio")) {
            detailPreview = ZDFileChooserDetailedPreviewActivity::class.java
        } else if (acceptedType.startsWith("image")) {
            detailPreview = ZDFileChooserImagePreviewActivity::class.java
        }
        if (acceptedType.startsWith("video") || acceptedType.startsWith("image") || acceptedType.startsWith(
                "audio"
            )
        ) {
            val mainIntent = Intent(
                context,
                detailPreview
            )
            mainIntent.putExtra("path", file.absolutePath)
            mainIntent.putExtra("fileName", file.name)
            context.startActivity(mainIntent)
        } else {
            try {
                ZDFileChooserUtil.openIntentChooser(context, file)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Splits the total into whole hours, leftover minutes and leftover seconds, each padded to two
     * digits, and drops any leftover milliseconds. For example, 75,000 ms has 0 hours and prints
     * "01:15", while 3,725,000 ms is 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, which prints
     * "01:02:05".
     */
    fun getDuration(millis: Long): String {
        return if (TimeUnit.MILLISECONDS.toHours(millis) == 0L) {
            java.lang.String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                )
            )
        } else {
            // Hours are not wrapped, so 100 hours prints "100" in the first field.
            java.lang.String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                )
            )
        }
    }

    fun setActionBarIcon(
        icon: Int,
        supportActionbar: ActionBar?,
        title: String
    ) {
        // enables the activity icon as a 'up' button
        supportActionbar?.setDisplayHomeAsUpEnabled(true)
        // If the action bar is null, each of these calls is skipped.
        supportActionbar?.setHomeAsUpIndicator(icon)
        supportActionbar?.setTitle(title)
    }
}
