/*
 * Queries the device's media store once in onCreate, hands the cursor to FileChooserViewModel and
 * redraws the grid each time its files LiveData emits. The picked file comes back from a preview
 * activity through onActivityResult, which passes its path on as this activity's own result.
 */
package com.zoho.desk.filechooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.filechooser.adapter.MediaAdapter
import com.zoho.gc.gc_base.ZDThemeUtil

/**
 * Picks one image, video or audio file from the device's media: a grid of the media of the
 * intent's type (narrowed to the extra "MIME_TYPES"); a tap opens the preview, whose "select"
 * ends the chooser with the extras "uri" (the file's path) and "payLoad" (as given).
 */
class ZDFileChooserActivity : AppCompatActivity() {

    private val adapter = MediaAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val grid = RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@ZDFileChooserActivity, COLUMNS)
            adapter = this@ZDFileChooserActivity.adapter
            setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        }
        setContentView(grid)
        val viewModel = ViewModelProvider(this, FileChooserViewModelFactory())[FileChooserViewModel::class.java]
        viewModel.files.observe(this) {
            adapter.items = it
            // The whole list is replaced, so the adapter is told that everything changed.
            adapter.notifyDataSetChanged()
        }
        val typePrefix = (intent.type ?: "*/*").substringBefore("/")
        val filter = ZDFileChooserUtil.buildMimeTypeFilter(intent.getStringArrayListExtra("MIME_TYPES"))
        val byType = filter == null && typePrefix != "*"
        // "_data" is the file path; rows come newest first. A null cursor is skipped and the grid
        // stays empty.
        contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf("_data", "mime_type", "_display_name"),
            filter ?: if (byType) "mime_type LIKE ?" else null,
            if (byType) arrayOf("$typePrefix/%") else null, "date_added DESC"
        )?.let { viewModel.parseCursor(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("path")
        // Any other result, such as a cancel or a missing path, keeps the chooser open.
        if (requestCode == ZDFileChooserUtil.SEND_CODE && resultCode == Activity.RESULT_OK && path != null) {
            setResult(Activity.RESULT_OK, Intent()
                .putExtra("uri", path)
                .putExtra("payLoad", intent.getParcelableExtra<android.os.Parcelable>("payLoad")))
            finish()
        }
    }

    companion object {
        const val COLUMNS = 3
    }
}
