/*
 * Renders a file-attachment chat message and drives its resend, cancel, download and open actions.
 * The constructor looks up the views and colors them from theme attributes, picking operator or
 * visitor attributes. bind fills in the name, size and extension, then chooses a state from the
 * message status. While sending, it shows a cancel icon with progress fed through
 * DownloadManager's callback map; when there is nothing pending or the send failed, it shows a
 * resend action. Once the message is sent or delivered, it either opens the local file when that
 * file is complete, or runs a download/cancel flow through AttachmentDownloader. Most actions
 * finish by calling bind again to redraw the new state.
 */
package chat.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.ImageUtils;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.listener.CardActionListener;
import chat.listeners.DownloadCallback;
import chat.listeners.ProgressCallback;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;
import download.AttachmentDownloader;
import transfer.DownloadManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public final class FileAttachmentViewHolder extends MessageViewHolder {
    public final TextView nameView;
    public final TextView sizeView;
    public final RelativeLayout downloadButton;
    public final RelativeLayout iconParent;
    public final ImageView actionIcon;
    public final CircularProgressView progressView;
    public final RelativeLayout fileParent;
    public final TextView extView;
    public final View separatorView;
    public final TextView commentView;
    /**
     * May be null. It is used only to open a fully downloaded file and is cast to ChatFragment2.
     */
    public final CardActionListener cardActionListener;
    /**
     * URL of the transfer whose callbacks may still update this holder. Callbacks compare their
     * own URL with it, so events for a file this holder no longer shows are dropped.
     */
    private String boundKey;

    public FileAttachmentViewHolder(View itemView, boolean fromOperator, CardActionListener actionListener) {
        super(itemView, fromOperator);
        this.cardActionListener = actionListener;
        LinearLayout attView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_msg_att_view);
        // The attachment box is as wide as maxSuggestionWidth(), and -2 (WRAP_CONTENT) lets its
        // height follow its content.
        attView.setLayoutParams(new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), -2));

        ImageView iconView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_icon);
        nameView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_name);
        nameView.setTypeface(UiUtils.boldTypeface);
        sizeView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_size);
        sizeView.setTypeface(UiUtils.regularTypeface);
        downloadButton = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_download_button);
        iconParent = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_icon_parent);
        actionIcon = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_action_icon);
        progressView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_progressbar);
        fileParent = itemView.findViewById(com.zoho.livechat.android.R.id.siq_fileparent);
        extView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_file_ext);
        extView.setTypeface(UiUtils.regularTypeface);
        separatorView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_file_dot_separator);
        commentView = itemView.findViewById(com.zoho.livechat.android.R.id.siq_att_comment);
        commentView.setTypeface(UiUtils.regularTypeface);
        commentView.setTextColor(ThemeColors.resolveColor(commentView.getContext(), android.R.attr.textColorPrimary));
        int i;
        // Both branches style the same views and differ only in the operator or visitor attributes
        // they resolve.
        if (fromOperator) {
            nameView.setTextColor(ThemeColors.resolveColor(nameView.getContext(), com.zoho.livechat.android.R.attr.siq_chat_filename_textcolor_operator));
            sizeView.setTextColor(ThemeColors.resolveColor(nameView.getContext(), com.zoho.livechat.android.R.attr.siq_chat_filesize_textcolor_operator));
            extView.setTextColor(ThemeColors.resolveColor(nameView.getContext(), com.zoho.livechat.android.R.attr.siq_chat_filetype_textcolor_operator));
            i = com.zoho.livechat.android.R.attr.siq_chat_file_separatorcolor_operator;
            separatorView.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(nameView.getContext(), i)));
            i = com.zoho.livechat.android.R.attr.siq_chat_file_actionicon_backgroundcolor_operator;
            downloadButton.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(downloadButton.getContext(), i)));
            i = com.zoho.livechat.android.R.attr.siq_chat_file_actioniconcolor_operator;
            actionIcon.setColorFilter(ThemeColors.resolveColor(actionIcon.getContext(), i));
            // The progress ring and the tinted file icon reuse the action-icon color attribute
            // still held in i, so all three match.
            progressView.setColor(ThemeColors.resolveColor(progressView.getContext(), i));
            iconView.setImageDrawable(StringUtils.tintDrawable(iconView.getContext(), com.zoho.livechat.android.R.drawable.salesiq_message_file, ThemeColors.resolveColor(iconView.getContext(), i)));
            iconParent.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(iconParent.getContext(), com.zoho.livechat.android.R.attr.siq_chat_file_actionicon_backgroundcolor_operator)));
            i = com.zoho.livechat.android.R.attr.siq_chat_message_backgroundcolor_operator;
            fileParent.setBackgroundColor(ThemeColors.resolveColor(fileParent.getContext(), i));
            attView.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(attView.getContext(), i)));
        } else {
            nameView.setTextColor(ThemeColors.resolveColor(nameView.getContext(), com.zoho.livechat.android.R.attr.siq_chat_filename_textcolor_visitor));
            sizeView.setTextColor(ThemeColors.resolveColor(nameView.getContext(), com.zoho.livechat.android.R.attr.siq_chat_filesize_textcolor_visitor));
            extView.setTextColor(ThemeColors.resolveColor(nameView.getContext(), com.zoho.livechat.android.R.attr.siq_chat_filetype_textcolor_visitor));
            i = com.zoho.livechat.android.R.attr.siq_chat_file_separatorcolor_visitor;
            separatorView.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(nameView.getContext(), i)));
            i = com.zoho.livechat.android.R.attr.siq_chat_file_actionicon_backgroundcolor_visitor;
            downloadButton.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(downloadButton.getContext(), i)));
            i = com.zoho.livechat.android.R.attr.siq_chat_file_actioniconcolor_visitor;
            actionIcon.setColorFilter(ThemeColors.resolveColor(actionIcon.getContext(), i));
            progressView.setColor(ThemeColors.resolveColor(progressView.getContext(), i));
            iconView.setImageDrawable(StringUtils.tintDrawable(iconView.getContext(), com.zoho.livechat.android.R.drawable.salesiq_message_file, ThemeColors.resolveColor(iconView.getContext(), i)));
            iconParent.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(iconParent.getContext(), com.zoho.livechat.android.R.attr.siq_chat_file_actionicon_backgroundcolor_visitor)));
            i = com.zoho.livechat.android.R.attr.siq_chat_message_backgroundcolor_visitor;
            fileParent.setBackgroundColor(ThemeColors.resolveColor(fileParent.getContext(), i));
            attView.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(attView.getContext(), i)));
        }
        commentView.setBackgroundColor(ThemeColors.resolveColor(commentView.getContext(), com.zoho.livechat.android.R.attr.siq_backgroundcolor));
        // Makes links inside attachment comments clickable.
        MessageViewHolder.enableLinks(commentView);
    }

    @Override
    public final void bind(ChatSession session, ChatMessage message, boolean isHighlighted) {
        super.bind(session, message, isHighlighted);
        // Cleared first so callbacks registered by an earlier bind of this recycled holder stop
        // matching. Only the branches that register a new callback set it again.
        boundKey = null;
        commentView.setVisibility(View.GONE);
        ChatInfo info = message.meta;
        final ChatInfo infoCopy = info;
        // The declared size is shown to the user and is also the threshold for deciding whether
        // the local copy is complete.
        final long size = info.size;
        final String name = info.fileName;
        nameView.setText(name);
        sizeView.setText(StringUtils.formatFileSize("" + size));
        Context context = extView.getContext();
        String ext1 = null;
        try {
            // An extension is taken only when a dot exists and is not the first character.
            // "report.pdf" gives "pdf" and "archive.tar.gz" gives "gz". "README" and ".profile"
            // get no extension, and "file." gives an empty one; all three show the default
            // extension string.
            if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) {
                ext1 = name.substring(name.lastIndexOf(".") + 1);
            }
        } catch (Exception e1) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debug = SdkState.debugLogging;
        }
        extView.setText(TextUtils.isEmpty(ext1) ? context.getString(com.zoho.livechat.android.R.string.livechat_messages_file_defaultextn) : ext1);
        // SENT and DELIVERED go to the download/open branch. SENDING and FAILURE are handled here.
        // Any other status returns after only the name, size and extension are filled.
        if (message.status != ZohoLDContract.MSGSTATUS.DELIVERED.getValue() && message.status != ZohoLDContract.MSGSTATUS.SENT.getValue()) {
            if (message.status != ZohoLDContract.MSGSTATUS.SENDING.getValue() && message.status != ZohoLDContract.MSGSTATUS.FAILURE.getValue()) {
                return;
            }
            // While sending or failed, the row itself does not react to taps; only the action icon
            // does.
            fileParent.setOnClickListener(null);
            downloadButton.setVisibility(View.VISIBLE);
            iconParent.setVisibility(View.GONE);
            // Cancel and progress are shown only for a SENDING message whose URL DownloadManager
            // still reports as pending. A SENDING message that is no longer pending, or a FAILURE
            // message, falls through to the resend state.
            if(message.status != ZohoLDContract.MSGSTATUS.FAILURE.getValue() && DownloadManager.getInstance().isPending(info.url)){
                actionIcon.setImageResource(com.zoho.livechat.android.R.drawable.salesiq_vector_cancel_light);
                progressView.setVisibility(View.VISIBLE);
                iconParent.setVisibility(View.GONE);
                // Progress stays indeterminate until the first progress event switches it to a
                // determinate value.
                if(!progressView.indeterminate)
                    progressView.setIndeterminate(true);
                DownloadManager manager = DownloadManager.getInstance();
                ProgressCallback progressCallback = new ProgressCallback() {
                    @Override
                    public final void onProgress(int progress) {
                        // The context must be a ChatActivity or this cast throws. Progress is
                        // applied only while the activity is alive and the holder still has an
                        // adapter position and this URL, because callbacks can arrive after
                        // recycling.
                        ChatActivity activity = (ChatActivity) itemView.getContext();
                        if (activity != null) {
                            ThreadPoolExecutor executor = StringUtils.executor;
                            if (!activity.isDestroyed() && getAdapterPosition() != androidx.recyclerview.widget.RecyclerView.NO_POSITION && info.url.equals(boundKey)) {
                                if (progressView.indeterminate) {
                                    progressView.resetAnimation();
                                    progressView.setIndeterminate(false);
                                }
                                progressView.setProgress(progress);
                            }
                        }
                    }
                };
                // Set before the callback is registered, so the callback's URL check matches this
                // holder from its first event.
                boundKey = info.url;
                // Registered only if the transfer is still pending. Map.put replaces any callback
                // stored earlier for the same URL, such as one from a previously bound holder.
                if (manager.isPending(info.url)) {
                    ((Map) manager.callbacks).put(info.url, progressCallback);
                }
                // Cancelling removes the URL from the pending list and rebinds. The rebind then
                // finds nothing pending and shows the resend action.
                actionIcon.setOnClickListener(v -> {
                    ((ArrayList) DownloadManager.getInstance().pendingUrls).remove(info.url);
                    bind(session, message, isHighlighted);
                });
                return;
            }
            actionIcon.setImageResource(com.zoho.livechat.android.R.drawable.salesiq_vector_resend);
            progressView.setVisibility(View.GONE);
            actionIcon.setOnClickListener(new ResendClickListener(session, message, info));
        } else {
            // Sent or delivered messages have a non-interactive action icon. The download button
            // gets its own listener below.
            actionIcon.setOnClickListener(null);
            actionIcon.setClickable(false);
            String comment = info.comment;
            if (comment != null) {
                commentView.setVisibility(View.VISIBLE);
                ChatMessageAdapter.setMessageText(commentView, comment, fromOperator);
            }
            // The local path is derived from the send time and file name. File.length() returns 0
            // for a missing file, so with a declared size of 2048 and 1024 bytes on disk the
            // download path is taken. A declared size of 0 counts as complete even when no file
            // exists.
            final File file = ImageUtils.getFile(ImageUtils.getFileName(message.sendTime, name));
            if (file.length() >= size) {
                downloadButton.setVisibility(View.GONE);
                iconParent.setVisibility(View.VISIBLE);
                actionIcon.setImageDrawable(actionIcon.getContext().getResources().getDrawable(com.zoho.livechat.android.R.drawable.salesiq_fileicon));
                // Opening the file is only possible once the local copy is at least the declared
                // size.
                fileParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (FileAttachmentViewHolder.this.cardActionListener != null) {
                            ((ChatFragment2) FileAttachmentViewHolder.this.cardActionListener).openFile(file);
                        }
                    }
                });
                return;
            }

            // Builds the download URL from the base URL, the screen name and chat id, the encoded
            // source URL and the file size. For example, the name "a b.pdf" is appended as
            // file_name=a+b.pdf. If encoding fails, the URL is used without file_name.
            String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", StringUtils.getScreenName(), session.chatId) + ("?url=" + Uri.encode(infoCopy.url)) + ("&file_size=" + size);
            try {
                url = url + ("&file_name=" + URLEncoder.encode(name, "UTF-8"));
            } catch (Exception e) {
                boolean debug = SdkState.debugLogging;
            }

            final String fileUrl = url;
            downloadButton.setVisibility(View.VISIBLE);
            iconParent.setVisibility(View.GONE);
            // Pending state is keyed by the full download URL, the same key used for the callback
            // map below.
            if (!AttachmentDownloader.getInstance().pendingUrls.contains(fileUrl)) {
                actionIcon.setImageResource(com.zoho.livechat.android.R.drawable.salesiq_download_arrow);
                progressView.setVisibility(View.GONE);
                // Both the download button and a tap on the row start the download and then
                // rebind. The rebind shows the progress state once the downloader lists the URL as
                // pending.
                downloadButton.setOnClickListener(v -> {
                    AttachmentDownloader downloader = AttachmentDownloader.getInstance();
                    String str1 = ImageUtils.getFileName(message.sendTime, infoCopy.fileName);
                    downloader.download(fileUrl, str1, size);
                    actionIcon.setImageResource(com.zoho.livechat.android.R.drawable.salesiq_vector_cancel_light);
                    FileAttachmentViewHolder.this.bind(session, message, isHighlighted);
                });
                fileParent.setOnClickListener(v -> {
                    AttachmentDownloader downloader = AttachmentDownloader.getInstance();
                    String str1 = ImageUtils.getFileName(message.sendTime, infoCopy.fileName);
                    downloader.download(fileUrl, str1, size);
                    actionIcon.setImageResource(com.zoho.livechat.android.R.drawable.salesiq_vector_cancel_light);
                    FileAttachmentViewHolder.this.bind(session, message, isHighlighted);
                });
                return;
            }

            // Download in progress: cancel icon and progress ring.
            actionIcon.setImageResource(com.zoho.livechat.android.R.drawable.salesiq_vector_cancel_light);
            progressView.setVisibility(View.VISIBLE);
            if(!progressView.indeterminate)
                progressView.setIndeterminate(true);
            AttachmentDownloader downloader = AttachmentDownloader.getInstance();
            // Success and failure both rebind so the file on disk is checked again. All three
            // callbacks ignore events once the activity is destroyed or the holder is detached or
            // bound to another file.
            DownloadCallback downloadCallback = new DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    ChatActivity activity = (ChatActivity)itemView.getContext();
                    if (activity != null) {
                        ThreadPoolExecutor executor = StringUtils.executor;
                        // -1 is RecyclerView.NO_POSITION, meaning the holder is detached.
                        if (!activity.isDestroyed() && getAdapterPosition() != -1 && fileUrl.equals(boundKey)) {
                            if(progressView.indeterminate){
                                progressView.resetAnimation();
                                progressView.setIndeterminate(false);
                            }
                            progressView.setProgress(progress);
                        }
                    }
                }
                @Override
                public void onComplete() {
                    ChatActivity activity = (ChatActivity)itemView.getContext();
                    if (activity != null) {
                        ThreadPoolExecutor executor = StringUtils.executor;
                        if (!activity.isDestroyed() && getAdapterPosition() != -1 && fileUrl.equals(boundKey)) {
                            FileAttachmentViewHolder.this.bind(session, message, isHighlighted);
                        }
                    }
                }
                @Override
                public void onFailure() {
                    ChatActivity activity = (ChatActivity)itemView.getContext();
                    if (activity != null) {
                        ThreadPoolExecutor executor = StringUtils.executor;
                        if (!activity.isDestroyed() && getAdapterPosition() != -1 && fileUrl.equals(boundKey)) {
                            FileAttachmentViewHolder.this.bind(session, message, isHighlighted);
                        }
                    }
                }
            };
            // Set before registering the callback, so its URL check matches this holder. A later
            // bind to another file or status changes or clears the key and silences this callback.
            boundKey = fileUrl;
            ((Map) downloader.callbacks).put(fileUrl, downloadCallback);
            // Cancelling the download rebinds, which shows the download arrow again once the URL
            // is no longer pending.
            downloadButton.setOnClickListener(v -> {
                AttachmentDownloader.getInstance().cancel(fileUrl);
                FileAttachmentViewHolder.this.bind(session, message, isHighlighted);
            });
            // The row ignores taps while downloading; only the cancel button acts.
            fileParent.setOnClickListener(null);
        }
    }
}
