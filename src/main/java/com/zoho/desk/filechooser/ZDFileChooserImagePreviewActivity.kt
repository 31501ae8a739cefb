/*
 * Builds a full-height ImageView in code and loads the file from the "path" extra into it with
 * Glide; in chooser mode a select button returns the same path.
 */
package com.zoho.desk.filechooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

/**
 * Shows the image at the extra "path" full size. From the chooser ("isChooser") it also offers
 * select, which returns that path.
 */
class ZDFileChooserImagePreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("path") ?: ""
        title = intent.getStringExtra("fileName")
        // FIT_CENTER scales the whole image into the view, keeping its aspect ratio.
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
            addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            if (intent.getBooleanExtra("isChooser", false)) {
                addView(Button(context).apply {
                    text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SELECT)
                    setOnClickListener {
                        // Same "path" result as the video preview, read by
                        // ZDFileChooserActivity.onActivityResult.
                        setResult(Activity.RESULT_OK, Intent().putExtra("path", path))
                        finish()
                    }
                })
            }
        })
        // Glide.with(image) ties the load to the view's host, so it is cleared when that host is
        // destroyed.
        Glide.with(image).load(File(path)).into(image)
    }
}
