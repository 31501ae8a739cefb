/*
 * Renders a chat attachment row for an image or video message and tracks its download or upload
 * state. The init block looks up the child views once and tints them from operator or visitor
 * theme attributes. bind resets the per-row views and then picks one of three layouts from the
 * message status: a complete local file with a preview that opens on tap, a remote file with a
 * blurred placeholder and a download control, or an outgoing file with upload progress or a resend
 * button. Progress and completion arrive through callbacks stored in AttachmentDownloader or
 * DownloadManager under a URL, and boundKey holds the URL the holder currently shows so late
 * events are ignored. Completion, failure, cancel and starting a download all call bind again,
 * which redraws the row from the current file and queue state.
 */
package chat.widget

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.ChatInfo
import app.chat.ChatMessage
import app.chat.ChatSession
import app.chat.ui.ChatMessageAdapter
import app.chat.util.StringUtils
import app.chat.util.ThemeColors
import app.imageloader.loadImageWithSpinner
import download.AttachmentDownloader
import chat.listener.CardActionListener
import chat.listeners.DownloadCallback
import chat.listeners.ProgressCallback
import chat.sync.UiUtils
import app.chat.text.HtmlParser
import transfer.DownloadManager
import chat.ui.ChatFragment2
import com.zoho.livechat.android.LiveChatRuntime
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewChatImagesActivity
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.customviews.CircularProgressView
import com.zoho.livechat.android.utils.ImageUtils
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder

/**
 * Holds the views of one attachment row. When listener is non-null, the open-on-tap handlers in
 * bind cast it to ChatFragment2, so it must be that fragment for those taps to work.
 */
class ImageMessageViewHolder(
    itemView: View,
    fromOperator: Boolean,
    val listener: CardActionListener?
) : MessageViewHolder(itemView, fromOperator) {
    val imageParent: RelativeLayout
    val imageView: ImageView
    val blurView: View
    val middleView: RelativeLayout
    val actionView: RelativeLayout
    val progressBar: CircularProgressView
    val actionImage: ImageView
    val commentView: TextView
    val attachmentIcon: ImageView
    val detailText: TextView
    val detailParent: RelativeLayout
    /**
     * URL of the transfer this row is showing, or null. bind clears it first and sets it before
     * registering a callback, and every callback compares its own URL against it, so a recycled
     * holder drops events for a message it no longer shows.
     */
    private var boundKey: String? = null
    
    init {
        (itemView.findViewById(R.id.siq_msg_img_view) as LinearLayout).layoutParams = RelativeLayout.LayoutParams(maxSuggestionWidth(), -2)
        val cardView: CardView = itemView.findViewById(R.id.siq_bg_card_view)
        imageParent = itemView.findViewById(R.id.siq_imageparent)
        imageView = itemView.findViewById(R.id.siq_msg_att_img)
        blurView = itemView.findViewById(R.id.siq_msg_att_img_blur)
        middleView = itemView.findViewById(R.id.siq_msg_att_img_middleview)
        actionView = itemView.findViewById(R.id.siq_imgactionview)
        progressBar = itemView.findViewById(R.id.siq_img_progressbar)
        // Progress values passed in by the transfer callbacks are measured against this maximum of
        // 20.
        progressBar.setMaxProgress(20.0f)
        actionImage = itemView.findViewById(R.id.siq_imgactionimage)
        commentView = itemView.findViewById(R.id.siq_img_comment)
        // Operator and visitor bubbles take their border, action icon, spinner and comment colours
        // from different theme attributes.
        if (fromOperator) {
            cardView.setCardBackgroundColor(ThemeColors.resolveColor(cardView.context, R.attr.siq_chat_image_bordercolor_operator))
            actionImage.setColorFilter(ThemeColors.resolveColor(actionImage.context, R.attr.siq_chat_image_actioniconcolor_operator))
            progressBar.setColor(ThemeColors.resolveColor(progressBar.context, R.attr.siq_chat_image_actioniconcolor_operator))
            commentView.setTextColor(ThemeColors.resolveColor(commentView.context, 16842806))
        } else {
            cardView.setCardBackgroundColor(ThemeColors.resolveColor(cardView.context, R.attr.siq_chat_image_bordercolor_visitor))
            actionImage.setColorFilter(ThemeColors.resolveColor(actionImage.context, R.attr.siq_chat_image_actioniconcolor_visitor))
            progressBar.setColor(ThemeColors.resolveColor(progressBar.context, R.attr.siq_chat_image_actioniconcolor_visitor))
            commentView.setTextColor(ThemeColors.resolveColor(commentView.context, android.R.attr.textColorPrimaryInverse))
        }
        enableLinks(commentView)
        commentView.typeface = UiUtils.typeface
        detailParent = itemView.findViewById(R.id.siq_attachment_detail_parent)
        // SRC_ATOP tints the detail strip's background drawable with the theme colour and keeps
        // the drawable's shape.
        detailParent.background.setColorFilter(ThemeColors.resolveColor(detailParent.context, R.attr.siq_chat_attachment_detail_backgroundcolor), PorterDuff.Mode.SRC_ATOP)
        attachmentIcon = itemView.findViewById(R.id.siq_attachment_icon)
        attachmentIcon.setColorFilter(-0x1)
        detailText = itemView.findViewById(R.id.siq_attachment_detail_text)
        detailText.setTextColor(ThemeColors.resolveColor(detailText.context, R.attr.siq_chat_attachment_detail_textcolor))
        detailText.typeface = UiUtils.typeface
    }

    /**
     * Rebuilds the row for message. Holders are recycled, so visibilities, the action icon's
     * listener and boundKey are reset first to keep nothing from the previous message. On the
     * remote-download path next must be non-null, because its conversationId is read with !!.
     */
    override fun bind(next: ChatSession?, message: ChatMessage, isLastMessage: Boolean) {
        super.bind(next, message, isLastMessage)
        boundKey = null
        commentView.visibility = View.GONE
        blurView.visibility = View.GONE
        progressBar.visibility = View.GONE
        middleView.visibility = View.GONE
        detailParent.visibility = View.VISIBLE
        actionImage.setOnClickListener(null)
        actionImage.isClickable = false
        // The image area is 70% of the bubble width, rounded down by integer division; a width of
        // 600 px gives a preview 420 px tall.
        val imageHeight = maxSuggestionWidth() * 70 / 100
        val layoutParams = LinearLayout.LayoutParams(-1, imageHeight)
        imageParent.layoutParams = layoutParams
        val meta = message.meta
        val type = message.type
        // Type 38 is a video attachment, type 3 an image
        if (type == 38) {
            attachmentIcon.setImageDrawable(attachmentIcon.context.resources.getDrawable(R.drawable.salesiq_vector_video))
        } else if (meta.content.contains("gif")) {
            attachmentIcon.setImageDrawable(attachmentIcon.context.resources.getDrawable(R.drawable.ic_gif_box_black))
        } else if (message.type == 3) {
            attachmentIcon.setImageDrawable(attachmentIcon.context.resources.getDrawable(R.drawable.salesiq_vector_image))
        }
        // The size text stays visible until a complete video replaces it with its duration.
        detailText.setText(StringUtils.formatFileSize(meta.size.toString() + ""))
        val status = message.status
        val code = ZohoLDContract.MSGSTATUS.DELIVERED.getValue()
        val fileName = meta.fileName
        var file: File
        // Delivered and sent messages are shown from the local file once it is complete, otherwise
        // as a remote download.
        if (status == code || message.status == ZohoLDContract.MSGSTATUS.SENT.getValue()) {
            val comment = meta.comment
            val imgPath: String
            if (comment != null) {
                commentView.visibility = View.VISIBLE
                ChatMessageAdapter.setMessageText(commentView, comment, fromOperator)
            }
            // Received files are found by sendTime and file name; the click handlers rebuild the
            // same path, so they open the file checked here.
            imgPath = ImageUtils.buildPath(message.sendTime, fileName)
            file = ImageUtils.toFile(imgPath)
            // The file is complete on disk once it reaches the announced size
            if (file.length() >= meta.size) {
                // A complete file needs no size strip, so it is hidden.
                detailParent.visibility = View.GONE
                if (message.type == 38) {
                    middleView.visibility = View.VISIBLE
                    actionImage.setImageResource(R.drawable.salesiq_vector_play)
                    actionImage.setPadding(0, 0, 0, 0)
                    // The video's first frame becomes the preview; release runs in finally even if
                    // reading the file throws.
                    val metadataRetriever = MediaMetadataRetriever()
                    try {
                        metadataRetriever.setDataSource(imageView.context, Uri.fromFile(file))
                        imageView.setImageBitmap(metadataRetriever.getFrameAtTime(0, 3))
                    } finally {
                        metadataRetriever.release()
                    }
                    try {
                        detailText.text = "" + StringUtils.getVideoDuration(file)
                    } catch (e: Exception) {
                        // The size text stays when the duration can't be read
                    }
                }
                // The local file is then loaded into the preview with a spinner, for videos as
                // well as images.
                loadImageWithSpinner(imageView, file, null, true)
                // Tapping the preview opens a video through the fragment, or starts the
                // full-screen image viewer for this chat and message.
                imageParent.setOnClickListener((object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (listener != null) {
                            val rect = Rect()
                            imageParent.getGlobalVisibleRect(rect)
                            val listener = listener
                            if (message.type == 38) {
                                (listener as ChatFragment2).openVideo(ImageUtils.toFile(ImageUtils.buildPath(message.sendTime, meta.fileName)))
                            } else {
                                val fragment = listener as ChatFragment2
                                try {
                                    StringUtils.hideKeyboard(fragment.inputViews.messageInput)
                                    val intent = Intent(fragment.context, ViewChatImagesActivity::class.java)
                                    intent.putExtra("chid", fragment.currentChat.chatId)
                                    intent.putExtra("IMAGEID", message.id)
                                    // A sender id starting with "$" is labelled with the localized
                                    // "you" string; other senders' names are HTML-unescaped and
                                    // parsed down to plain text.
                                    intent.putExtra(
                                        "IMAGEDNAME",
                                        if (message.sender.startsWith("\$") && fragment.context != null)
                                            fragment.context!!.resources.getString(R.string.livechat_messages_you)
                                        else
                                            HtmlParser.getInstance().parse(StringUtils.unescapeHtml(message.dname)).toString()
                                    )
                                    intent.putExtra("IMAGEFNAME", message.meta.fileName)
                                    intent.putExtra("IMAGETIME", message.sendTime)
                                    // Any exception while building or starting the intent is
                                    // caught, so the tap then does nothing.
                                    fragment.startActivity(intent)
                                } catch (e: Exception) {
                                    // The image viewer is not opened
                                }
                            }
                        }
                    }
                }))
                // The play button opens only videos; for images the action view does nothing when
                // tapped.
                actionView.setOnClickListener((object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (listener != null) {
                            if (message.type == 38) {
                                val listener = listener
                                (listener as ChatFragment2).openVideo(ImageUtils.toFile(ImageUtils.buildPath(message.sendTime, meta.fileName)))
                            }
                        }
                    }
                }))
            } else {
                // The file is missing or shorter than meta.size, so the placeholder and the action
                // overlay are shown.
                blurView.visibility = View.VISIBLE
                middleView.visibility = View.VISIBLE
                // The URL combines the visitor id, the conversation id of next, the encoded remote
                // url and the expected size. The same string is the key in pendingUrls and in the
                // callback registry, so it must come out identical on every bind for a pending
                // download to be recognised.
                var url = UrlUtil.baseUrl + String.format("/visitor/v2/%1\$s/conversations/%2\$s/download", *arrayOf<Any?>(StringUtils.getVisitorId(), next!!.conversationId)) + "?url=" + Uri.encode(meta.url) + "&file_size=" + meta.size
                try {
                    // The file name is URL-encoded, so "photo 1.png" is sent as "photo+1.png". If
                    // encoding fails, the URL is used without the name.
                    url = "$url&file_name=" + URLEncoder.encode(fileName, "UTF-8")
                } catch (e: Exception) {
                    // The download works without the file name
                }
                val downloadUrl = url
                val blurImage = meta.blurImg
                if (blurImage != null) {
                    // blurImg is Base64 text of a small preview image; it is decoded to a bitmap
                    // and shown under the blur until the real file exists.
                    val bytes = Base64.decode(blurImage, 0)
                    imageView.setImageBitmap(WeakReference(
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)).get())
                }
                // A download already queued for this URL shows a cancel icon and an indeterminate
                // spinner until the first progress event.
                if (AttachmentDownloader.getInstance().pendingUrls.contains(downloadUrl)) {
                    actionImage.setImageResource(R.drawable.salesiq_vector_cancel_light)
                    val dpToPx = UiUtils.dp(4.0f)
                    actionImage.setPadding(dpToPx, dpToPx, dpToPx, dpToPx)
                    progressBar.visibility = View.VISIBLE
                    if (!progressBar.isIndeterminate) {
                        progressBar.setIndeterminate(true)
                    }
                    // Set before the callback is registered so the callback's checks match this
                    // bind.
                    boundKey = downloadUrl
                    // Registers this holder's callback under the download URL.
                    AttachmentDownloader.getInstance().callbacks.put(downloadUrl, (object : DownloadCallback {
                        override fun onComplete() {
                            // The casts require the item view's context to be a ChatActivity. The
                            // callback acts only while that activity is alive and this holder is
                            // still bound to an adapter position and to this download; a recycled,
                            // rebound or detached holder ignores late events.
                            if (itemView.context as ChatActivity? != null && !(itemView.context as ChatActivity).isDestroyed && adapterPosition != -1 && downloadUrl == boundKey) {
                                // Rebinding redraws the row; a now-complete file takes the preview
                                // branch.
                                bind(next, message, isLastMessage)
                            }
                        }

                        override fun onFailure() {
                            if (itemView.context as ChatActivity? != null && !(itemView.context as ChatActivity).isDestroyed && adapterPosition != -1 && downloadUrl == boundKey) {
                                // After a failure the row is rebuilt, and whether it shows the
                                // arrow or the spinner depends on pendingUrls at that moment.
                                bind(next, message, isLastMessage)
                            }
                        }

                        override fun onProgress(i: Int) {
                            if (itemView.context as ChatActivity? != null && !(itemView.context as ChatActivity).isDestroyed && adapterPosition != -1 && downloadUrl == boundKey) {
                                if (progressBar.isIndeterminate) {
                                    progressBar.stopIndeterminate()
                                    progressBar.setIndeterminate(false)
                                }
                                // Each value is drawn against the maximum of 20 set in init.
                                progressBar.setProgress(i)
                            }
                        }
                    }));
                    (actionView.setOnClickListener { view: View? -> AttachmentDownloader.getInstance().cancel(downloadUrl); bind(next, message, isLastMessage) });
                    // Taps on the image do nothing while the download runs.
                    imageParent.setOnClickListener(null)
                } else {
                    // No download pending: both the arrow and the image start one, to the local
                    // path with the expected size.
                    actionImage.setImageResource(R.drawable.salesiq_download_arrow)
                    actionImage.setPadding(0, 0, 0, 0)
                    actionView.setOnClickListener((object : View.OnClickListener {
                        override fun onClick(view: View) {
                            AttachmentDownloader.getInstance().download(downloadUrl, ImageUtils.buildPath(message.sendTime, meta.fileName), meta.size)
                            actionImage.setImageResource(R.drawable.salesiq_vector_cancel_light)
                            val dpToPx2 = UiUtils.dp(4.0f)
                            actionImage.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2)
                            // bind runs right after the request, so the row switches to the
                            // pending layout if the URL is by then in pendingUrls.
                            bind(next, message, isLastMessage)
                        }
                    }))
                    imageParent.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            AttachmentDownloader.getInstance().download(downloadUrl, ImageUtils.buildPath(message.sendTime, meta.fileName), meta.size)
                            actionImage.setImageResource(R.drawable.salesiq_vector_cancel_light)
                            val dpToPx2 = UiUtils.dp(4.0f)
                            actionImage.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2)
                            bind(next, message, isLastMessage)
                        }
                    })
                }
            }
        } else if (message.status == ZohoLDContract.MSGSTATUS.SENDING.getValue() || message.status == ZohoLDContract.MSGSTATUS.ONPROGRESS.getValue() || message.status == ZohoLDContract.MSGSTATUS.FAILURE.getValue()) {
            // Outgoing messages that are sending, in progress or failed are previewed from the
            // local copy, found by createTime rather than sendTime.
            file = ImageUtils.toFile(ImageUtils.buildPath(message.createTime, fileName))
            imageView.setImageDrawable(Drawable.createFromPath(file.absolutePath))
            blurView.visibility = View.GONE
            middleView.visibility = View.VISIBLE
            imageParent.setOnClickListener(null)
            // && binds tighter than ||, so the pending check counts only when the status is not
            // FAILURE; a failed message falls to the resend button.
            if (message.status == ZohoLDContract.MSGSTATUS.SENDING.getValue() || message.status == ZohoLDContract.MSGSTATUS.ONPROGRESS.getValue() || message.status != ZohoLDContract.MSGSTATUS.FAILURE.getValue() && DownloadManager.getInstance().isPending(meta.url)) {
                // The upload icon shows while DownloadManager has the url pending, otherwise the
                // cancel icon.
                actionImage.setImageResource(if (DownloadManager.getInstance().isPending(meta.url)) R.drawable.ic_upload else R.drawable.salesiq_vector_cancel_light)
                val dpToPx2 = UiUtils.dp(4.0f)
                actionImage.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2)
                progressBar.visibility = View.VISIBLE
                if (!progressBar.isIndeterminate) {
                    progressBar.setIndeterminate(true)
                }
                val downloadManager = DownloadManager.getInstance()
                val progressCallback = (object : ProgressCallback {
                    override fun onProgress(i: Int) {
                        if (itemView.context as ChatActivity? != null && !(itemView.context as ChatActivity).isDestroyed && adapterPosition != -1 && meta.url == boundKey) {
                            if (progressBar.isIndeterminate) {
                                progressBar.stopIndeterminate()
                                progressBar.setIndeterminate(false)
                            }
                            progressBar.setProgress(i)
                        }
                    }
                })
                // Here the key is the remote url, which the progress callback compares against.
                boundKey = meta.url
                // The callback is registered only while DownloadManager has the url pending;
                // otherwise no progress arrives and the spinner stays indeterminate.
                if (downloadManager.isPending(meta.url)) {
                    downloadManager.callbacks.put(meta.url, progressCallback)
                }
            } else {
                actionImage.setImageResource(R.drawable.salesiq_vector_resend)
                val dpToPx3 = UiUtils.dp(4.0f)
                actionImage.setPadding(dpToPx3, dpToPx3, dpToPx3, dpToPx3)
                progressBar.visibility = View.GONE
                // Tapping resend hands the session, message and meta to the listener below, which
                // restarts the transfer.
                actionImage.setOnClickListener(AttachmentDownloadClickListener(next, message, meta))
            }
        }
    }

    /** Marks a failed attachment as sending again, refreshes the chat and restarts the transfer. */
    class AttachmentDownloadClickListener(
        val session: ChatSession?,
        val message: ChatMessage,
        val meta: ChatInfo
    ) : View.OnClickListener {
        /**
         * Does nothing when session is null or its status is 4. Otherwise the message is saved
         * with SENDING status, a refreshchat broadcast for its chat id redraws the list, and
         * meta.url is enqueued with DownloadManager.
         */
        override fun onClick(view: View) {
            val session = session
            if (session != null && session.status != 4) {
                message.status = ZohoLDContract.MSGSTATUS.SENDING.getValue()
                val contentResolver = view.context.contentResolver
                CursorUtility.saveMessage(contentResolver, message)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                intent.putExtra("chid", message.chatId)
                // The broadcast goes through the application context from LiveChatRuntime, not the
                // clicked view's context.
                LocalBroadcastManager.getInstance(LiveChatRuntime.applicationManager.context).sendBroadcast(intent)
                DownloadManager.getInstance().enqueue(session, meta.url, message, false)
            }
        }
    }
}
