/*
 * Runs the file chooser against a fake media store. A ContentProvider registered under the "media"
 * authority returns one row, which points at a small file in the app's files directory. The test
 * taps the single grid cell and builds the preview activity from the intent the chooser started
 * for a result. It presses the preview's only button, then delivers the preview's result back to
 * the chooser. Finally it checks that the chooser ends with RESULT_OK, the file's path as "uri"
 * and the payLoad message it was given.
 */
package com.zoho.desk.conversation

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.Chats.message
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.filechooser.ZDFileChooserActivity
import com.zoho.desk.filechooser.ZDFileChooserImagePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {

    /** The device's media store, holding one picture. */
    class Media : ContentProvider() {
        /**
         * Returning true reports the provider as loaded.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { addRow(arrayOf<Any>(picture.path, "image/png", "cat.png")) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pictureChosenAfterItsPreviewGoesBackWithThePayload() {
        // Four zero bytes are written, because only the file's existence and path matter here.
        picture = File(RuntimeEnvironment.getApplication().filesDir, "cat.png").apply { writeBytes(ByteArray(4)) }
        Robolectric.setupContentProvider(Media::class.java, "media")
        val payLoad = message("f1", 1, "out", "LAYOUT")
        val intent = Intent(RuntimeEnvironment.getApplication(), ZDFileChooserActivity::class.java).setType("image/*")
            .putExtra("MIME_TYPES", arrayListOf("image/png")).putExtra("payLoad", payLoad)
        val chooser = Robolectric.buildActivity(ZDFileChooserActivity::class.java, intent).setup().visible().get()
        // single() requires exactly one RecyclerView in the chooser's window.
        val grid = chooser.window.decorView.let { Chats.views<RecyclerView>(it).single() }
        // Loading is asynchronous, so this waits for the one cell the provider's row yields.
        Chats.waitFor { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        // The tap must start the preview for a result, and this takes that request from the
        // shadow.
        val previewIntent = shadowOf(chooser).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(ZDFileChooserImagePreviewActivity::class.java, previewIntent.intent).setup().get()
        Chats.views<Button>(preview.window.decorView).single().performClick()
        // Delivers the preview's result code and intent to the chooser as its activity result.
        shadowOf(chooser).receiveResult(previewIntent.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertEquals(picture.path, shadowOf(chooser).resultIntent.getStringExtra("uri"))
        assertEquals("f1", shadowOf(chooser).resultIntent.getParcelableExtra<Message>("payLoad")!!.chat.messageId)
    }

    companion object {
        /**
         * The provider instance is created by Robolectric, so it reads the file from here. The
         * file must be set before setupContentProvider runs.
         */
        lateinit var picture: File
    }
}
