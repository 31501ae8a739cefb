/*
 * Binds a video attachment bubble whose single button downloads, plays or pauses the video.
 * loadVideo checks for the file under filesDir/appId/messageId_name. If the file is missing, it
 * shows the loader. If the file is present, it gives the VideoView the file and its prepared,
 * completion and error listeners. The button's click goes to ActionClickListener2 with type 0. The
 * listeners share this holder's views and the playbackProgress field. refresh reruns loadVideo so
 * it can pick up a file that appeared since the last check.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.net.Uri
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

class VideoAttachmentHolder constructor(itemView: View, actionListener: ZDChatActionsInterface) : BaseChatHolder(itemView, actionListener) {

    val downloadButton = itemView.findViewById<ImageView>(R.id.download)
    val downloadLoader = itemView.findViewById<ProgressBar>(R.id.file_download_loader)
    val progressBar = itemView.findViewById<SeekBar>(R.id.progress)
    val timer = itemView.findViewById<Chronometer>(R.id.timer)
    val lengthView = itemView.findViewById<TextView>(R.id.length)
    val videoPreview = itemView.findViewById<VideoView>(R.id.video_preview)

    /**
     * This holds the seek percentage, 0 to 100. The seek bar listener writes it and reads it back
     * when a drag ends, and the tick listener adds one to it on each tick.
     */
    var playbackProgress: Int = 0

    override fun bindContent() {

        val chat = model.message.chat

        val tintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        this.downloadButton.imageTintList = tintList

        if (chat.type == "ATTACHMENT") {
            ZDColorUtil.applyBubbleBackground(model, container, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            loadVideo(model)
        }

        // Type 0 casts the target to VideoAttachmentHolder and the payload to Chat, so this exact
        // pair must be passed.
        downloadButton.setOnClickListener(ActionClickListener2(0, this, chat))
        downloadButton.setImageResource(R.drawable.zd_play_1)
    }

    override fun refresh() {
        loadVideo(model)
    }

    fun loadVideo(model: NewChatModel) {

        val attachment = ZDAttachmentUtil.getAttachment(model.message)

        val chat = model.message.chat

        // This is the same path layout used by ActionClickListener2 type 0 and
        // AttachmentPreviewHolder2.
        val path =
            itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name

        val file = File(path)

        if (!file.exists()) {
            downloadLoader.visibility = View.VISIBLE
            downloadButton.visibility = View.GONE
        } else {
            downloadLoader.visibility = View.INVISIBLE
            downloadButton.visibility = View.VISIBLE
        }

        downloadButton.setImageResource(if (file.exists()) R.drawable.zd_play_1 else R.drawable.zd_download_attachment)

        if (file.exists()) {

            val videoView = videoPreview

            // If the VideoView already holds this path, it returns early so a refresh does not
            // reset a video that is playing. A recycled holder bound to another message has a
            // different path, so it reloads.
            videoView.tag?.let {
                if (it.toString() == file.absolutePath) {
                    return
                }
            }

            videoView.tag = file.absolutePath
            // The listeners are created fresh on each load and all point at this holder. The
            // prepared listener is what starts the timer and wires up the seek bar.
            videoView.setVideoURI(Uri.parse(file.absolutePath))
            videoView.setOnCompletionListener(VideoCompletionListener(this))
            videoView.setOnPreparedListener(VideoPreparedListener(this, videoView))
            videoView.setOnErrorListener(VideoErrorListener(this))
        }
    }
}
