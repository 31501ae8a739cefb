/*
 * Draws one audio attachment row in the chat list and switches it between three states: ready to
 * play, downloadable or downloading, and uploading or failed to send. bind picks the state from
 * the message status and from whether the cached file has reached the expected size, then wires
 * the click, seek and progress listeners for that state. Playback position is shared through the
 * static ProgressStore maps and the current track through AudioPlayer, both keyed by the download
 * URL, so one row can reset another. Download and upload callbacks compare their captured key with
 * boundKey before touching views, and several paths call bind again to redraw after a state
 * change.
 */
package chat.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.ImageUtils;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.AudioPlayer;
import app.chat.util.ProgressStore;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import download.AttachmentDownloader;
import chat.listeners.DownloadCallback;
import chat.listeners.ProgressCallback;
import chat.sync.UiUtils;
import transfer.DownloadManager;

import java.io.File;
import java.net.URLEncoder;

public final class AudioMessageViewHolder extends MessageViewHolder {
    public final ImageView actionIcon;
    public final LinearLayout audioParent;
    public final RelativeLayout actionParent;
    public final CircularProgressView progressView;
    public final RelativeLayout downloadProgressParent;
    public final ImageView cancelIcon;
    public final SeekBar seekBar;
    public final TextView durationView;
    /**
     * Key of the audio this holder shows now; callbacks built by an earlier bind compare their own
     * key with it and drop updates once the recycled holder shows another message.
     */
    private String boundKey;

    public AudioMessageViewHolder(View itemView, boolean fromOperator) {
        super(itemView, fromOperator);
        // bind and the icon getters read this flag to choose operator or visitor theme attributes,
        // so it must be set before the first bind.
        this.fromOperator = fromOperator;

        LinearLayout audioView = itemView.findViewById(R.id.siq_msg_audio_view);

        // The height follows content while the width is capped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        audioView.setLayoutParams(params);

        audioParent = itemView.findViewById(R.id.siq_audioparent);
        actionIcon = itemView.findViewById(R.id.siq_audio_action_icon);
        RelativeLayout downloadParent = itemView.findViewById(R.id.siq_audio_download_parent);

        // The side is fixed for the life of the holder, so the circular background behind the
        // action icon is set once here rather than on each bind.
        downloadParent.setBackground(
                ThemeColors.circleDrawable(
                        ThemeColors.resolveColor(downloadParent.getContext(),
                                fromOperator ? R.attr.siq_chat_audio_actionicon_backgroundcolor_operator : R.attr.siq_chat_audio_actionicon_backgroundcolor_visitor)
                )
        );

        downloadProgressParent = itemView.findViewById(R.id.siq_audio_download_progress_parent);
        actionParent = itemView.findViewById(R.id.siq_action_parent);
        progressView = itemView.findViewById(R.id.siq_audio_progressbar);
        cancelIcon = itemView.findViewById(R.id.siq_audio_cancel_icon);
        seekBar = itemView.findViewById(R.id.siq_audio_seekbar);
        durationView = itemView.findViewById(R.id.siq_audio_duration);
        
        durationView.setTypeface(UiUtils.typeface);
    }

    /**
     * Takes a duration in milliseconds as a decimal string and returns m:ss, truncating leftover
     * milliseconds; e.g. "125000" gives 125 s, so 2 minutes and 5 seconds, "2:05". Minutes are not
     * folded into hours ("3725000" gives "62:05"), null returns null, and a non-numeric string
     * makes Long.valueOf throw.
     */
    public static String formatDuration(String duration) {
        String formattedDuration = null;
        if (duration != null) {
            long millis = Long.valueOf(duration), millisInSeconds = millis/1000, minutes = millisInSeconds/60, seconds = millisInSeconds%60;
            formattedDuration = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
        return formattedDuration;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void bind(final ChatSession session, final ChatMessage message, final boolean isOperator) {
        // The base class binds first; everything below only restyles and rewires the audio views.
        super.bind(session, message, isOperator);

        if (!fromOperator) {
            cancelIcon.setColorFilter(ThemeColors.resolveColor(progressView.getContext(),
                    R.attr.siq_chat_audio_actioniconcolor_visitor)
            );
            progressView.setColor(ThemeColors.resolveColor(progressView.getContext(),
                    R.attr.siq_chat_audio_actioniconcolor_visitor)
            );
            audioParent.setBackgroundResource(R.drawable.salesiq_messagecontainer_background_visitor);
            audioParent.setBackgroundColor(ThemeColors.resolveColor(audioParent.getContext(),
                            R.attr.siq_chat_message_backgroundcolor_visitor)
            );
            durationView.setTextAppearance(durationView.getContext(), R.style.Theme_SalesIQ_TextStyle_RightAudio_Timer);
            // setTextAppearance can replace the typeface from the style, so the shared typeface is
            // applied again right after it.
            durationView.setTypeface(UiUtils.typeface);
            // SRC_IN tints the progress track with the side's seek bar color; the thumb is tinted
            // separately.
            seekBar.getProgressDrawable().setColorFilter(
                    ThemeColors.resolveColor(seekBar.getContext(),
                            R.attr.siq_chat_audio_seekbarcolor_visitor), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setTint(
                    ThemeColors.resolveColor(seekBar.getContext(),
                            R.attr.siq_chat_audio_seekbar_thumbcolor_visitor)
            );
        } else {
            cancelIcon.setColorFilter(ThemeColors.resolveColor(progressView.getContext(),
                    R.attr.siq_chat_audio_actioniconcolor_operator)
            );
            progressView.setColor(ThemeColors.resolveColor(progressView.getContext(),
                    R.attr.siq_chat_audio_actioniconcolor_operator)
            );
            audioParent.setBackgroundResource(R.drawable.salesiq_messagecontainer_background_visitor);
            audioParent.setBackgroundColor(ThemeColors.resolveColor(audioParent.getContext(),
                            R.attr.siq_chat_message_backgroundcolor_operator)
            );
            durationView.setTextAppearance(durationView.getContext(), R.style.Theme_SalesIQ_TextStyle_LeftAudio_Timer);
            durationView.setTypeface(UiUtils.typeface);
            seekBar.getProgressDrawable().setColorFilter(
                    ThemeColors.resolveColor(seekBar.getContext(),
                            R.attr.siq_chat_audio_seekbarcolor_operator), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setTint(
                    ThemeColors.resolveColor(seekBar.getContext(),
                            R.attr.siq_chat_audio_seekbar_thumbcolor_operator)
            );
        }

        // Clears progress left from a previous binding so a recycled row does not show it before
        // the branches below set their own value.
        seekBar.setProgress(0);


        final ChatInfo chatInfo = message.meta;

        String duration;
        final File audioFile;
        // Built from the base URL, visitor id, chat id, the encoded attachment url and the size;
        // the same string serves as the key for ProgressStore, AudioPlayer and
        // AttachmentDownloader.
        String downloadUrl = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", StringUtils.getVisitorId(), session.chatId) + "?url=" + Uri.encode(chatInfo.url)
                + "&file_size=" + chatInfo.size;
        try {
            // If encoding throws, for instance on a null file name, the file_name parameter is
            // left off and the key is used without it.
            downloadUrl += "&file_name=" + URLEncoder.encode(chatInfo.fileName, "UTF-8");
        } catch (Exception e) {
            if (SdkState.debugLogging) {
            }
        }
        final String key = downloadUrl;
        // Set before any listener is created so that every callback below sees this binding's key
        // as current.
        boundKey = key;

        String fileUrl = chatInfo.fileName;

        final long size = chatInfo.size;


        if (message.status == ZohoLDContract.MSGSTATUS.DELIVERED.getValue() || message.status == ZohoLDContract.MSGSTATUS.SENT.getValue()) {
            // Sent or delivered audio is looked up in the local cache under a name built from the
            // send time and the file name.
            audioFile = ImageUtils.getFile(ImageUtils.getFileName(message.sendTime, fileUrl));
            // A file counts as complete once its length reaches the expected size; a missing file
            // has length 0, so it passes only when size is 0 or less.
            if (audioFile.length() >= size) {
                downloadProgressParent.setVisibility(View.GONE);
                actionParent.setVisibility(View.VISIBLE);
                setSeekBarTouchEnabled(true);
                // The icon shows pause only when AudioPlayer reports this key as playing.
                actionIcon.setImageDrawable(AudioPlayer.isPlaying(key)? getPauseIcon(): getPlayIcon());
                try {
                    // The duration comes back in milliseconds as a string; a null result or any
                    // exception leaves "0", which makes the seek bar maximum 0.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(LiveChatRuntime.applicationManager.context, Uri.fromFile(audioFile));

                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    if (duration == null) duration = "0";
                } catch (Exception e) {
                    if (SdkState.debugLogging) {
                    }
                    duration = "0";
                }
                seekBar.setMax(Integer.parseInt(duration));
                // last stored playback position for this audio
                int seekVal = ProgressStore.getProgress(key);
                // The maximum is set before the stored position, so a position beyond the audio
                // length is clamped by the seek bar.
                seekBar.setProgress(0);
                if (seekVal != 0) {
                    seekBar.setProgress(seekVal);
                }
                // Shows the saved position if there is one, else the full length; e.g. a saved
                // 30500 ms reads "0:30".
                durationView.setText(
                        seekVal != 0 ?
                                formatDuration(seekVal + "") :
                                formatDuration(duration + "")
                );
                final String totalDuration = duration;
                // Pushed by the player side with a position in milliseconds; reset true shows the
                // play icon, false shows pause, and position 0 shows the total length again.
                ProgressStore.ProgressListener listener = new ProgressStore.ProgressListener() {

                    @Override
                    public void onUpdate(int progress, boolean reset) {
                        // The cast assumes the row lives inside a ChatActivity.
                        Activity activity = (ChatActivity) itemView.getContext();
                        // Skips updates once the activity is gone or the holder is detached
                        // (position -1) or bound to another audio, since the views may belong to
                        // another row by then.
                        if (activity == null || activity.isDestroyed() || getAdapterPosition() == -1 || !key.equals(boundKey)) {
                            return;
                        }
                        seekBar.setProgress(progress);
                        if (progress != 0) {
                            durationView.setText(formatDuration(progress + ""));
                        } else {
                            durationView.setText(formatDuration(totalDuration + ""));
                        }
                        if (reset) {
                            actionIcon.setImageDrawable(getPlayIcon());
                        } else {
                            actionIcon.setImageDrawable(getPauseIcon());
                        }
                    }
                };
                // Putting under the key replaces any listener an earlier row registered for the
                // same audio, so updates reach only the latest binding.
                ProgressStore.listeners.put(key, listener);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user are stored and relabelled; programmatic
                        // setProgress calls from the listener above are skipped.
                        if (fromUser) {
                            if (key != null) {
                                ProgressStore.progressByChat.put(key, progress);
                            }
                            if (progress != 0) {
                                durationView.setText(formatDuration(progress + ""));
                            } else {
                                durationView.setText(formatDuration(totalDuration + ""));
                            }
                            // While this key plays, playback restarts at the dragged position;
                            // when paused, the stored position is picked up by the next play click
                            // through seekBar.getProgress().
                            if (AudioPlayer.isPlaying(key)) {
                                AudioPlayer.play(progress, Uri.fromFile(audioFile), key);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // do nothing here
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // do nothing here
                    }
                });
                // Clears a cancel handler that a download binding may have left on this recycled
                // holder.
                downloadProgressParent.setOnClickListener(null);
                actionParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When another audio is current, its row is told to show the play icon at
                        // its saved position before this one takes over.
                        if (AudioPlayer.currentChatId != null && !AudioPlayer.currentChatId.equals(key)) {
                            ProgressStore.ProgressListener listener = ProgressStore.listeners.get(AudioPlayer.currentChatId);
                            if (listener != null) {
                                listener.onUpdate(ProgressStore.getProgress(AudioPlayer.currentChatId), true);
                                int progress = ProgressStore.getProgress(AudioPlayer.currentChatId);
                                ProgressStore.progressByChat.put(AudioPlayer.currentChatId, progress);
                            }
                        }
                        // If this key is playing, play is called with -1 and the icon turns to
                        // play; otherwise playback starts from the seek bar position and the icon
                        // turns to pause.
                        if (AudioPlayer.isPlaying(key)) {
                            actionIcon.setImageDrawable(getPlayIcon());
                            AudioPlayer.play(-1, Uri.fromFile(audioFile), key);
                        } else {
                            actionIcon.setImageDrawable(getPauseIcon());
                            AudioPlayer.play(seekBar.getProgress(), Uri.fromFile(audioFile), key);
                        }
                    }
                });
            } else {
                // Without a complete file the label shows the file size instead of a duration, and
                // dragging is blocked.
                durationView.setText(StringUtils.formatFileSize(size + ""));
                setSeekBarTouchEnabled(false);
                // Not queued in the downloader yet, so the action button shows a download arrow
                // tinted for the side.
                if (!AttachmentDownloader.getInstance().pendingUrls.contains(key)) {
                    downloadProgressParent.setVisibility(View.GONE);
                    actionParent.setVisibility(View.VISIBLE);
                    actionIcon.setImageDrawable(StringUtils.tintDrawable(
                            cancelIcon.getContext(),
                            R.drawable.salesiq_download_arrow,
                            ThemeColors.resolveColor(cancelIcon.getContext(),
                                    fromOperator ? R.attr.siq_chat_audio_actioniconcolor_operator : R.attr.siq_chat_audio_actioniconcolor_visitor)
                    ));
                    downloadProgressParent.setOnClickListener(null);
                    actionParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download is keyed by the same URL, and the file name matches the
                            // cache name checked above, so a finished file passes the length test
                            // on the next bind.
                            AttachmentDownloader.getInstance().download(
                                    key,
                                    ImageUtils.getFileName(message.sendTime, chatInfo.fileName),
                                    chatInfo.size
                            );
                            downloadProgressParent.setVisibility(View.VISIBLE);
                            actionParent.setVisibility(View.GONE);
                            progressView.setVisibility(View.VISIBLE);
                            // Rebinding lets the row move to the pending branch below and attach a
                            // progress callback.
                            bind(session, message, isOperator);
                        }
                    });
                } else {
                    // Queued download: the cancel icon and progress ring replace the action
                    // button.
                    downloadProgressParent.setVisibility(View.VISIBLE);
                    actionParent.setVisibility(View.GONE);

                    cancelIcon.setImageDrawable(StringUtils.tintDrawable(
                            cancelIcon.getContext(),
                            R.drawable.salesiq_vector_cancel_light,
                            ThemeColors.resolveColor(cancelIcon.getContext(),
                                    fromOperator ? R.attr.siq_chat_audio_actioniconcolor_operator : R.attr.siq_chat_audio_actioniconcolor_visitor)
                    ));

                    progressView.setVisibility(View.VISIBLE);
                    // The ring spins until the first progress value arrives, then the callback
                    // switches it to determinate.
                    if (!progressView.indeterminate) {
                        progressView.setIndeterminate(true);
                    }
                    DownloadCallback callback = new DownloadCallback() {
                        @Override
                        public void onProgress(final int progressValue) {
                            Activity activity = (ChatActivity) itemView.getContext();
                            if (activity == null || activity.isDestroyed() || getAdapterPosition() == -1 || !key.equals(boundKey)) {
                                return;
                            }
                            if (progressView.indeterminate) {
                                progressView.resetAnimation();
                                progressView.setIndeterminate(false);
                            }
                            progressView.setProgress(progressValue);
                        }

                        @Override
                        public void onComplete() {
                            Activity activity = (ChatActivity) itemView.getContext();
                            if (activity == null || activity.isDestroyed() || getAdapterPosition() == -1 || !key.equals(boundKey)) {
                                return;
                            }
                            // Completion and failure both rebind, which checks the file length
                            // again and shows either the player or the download arrow.
                            bind(session, message, isOperator);
                        }

                        @Override
                        public void onFailure() {
                            Activity activity = (ChatActivity) itemView.getContext();
                            if (activity == null || activity.isDestroyed() || getAdapterPosition() == -1 || !key.equals(boundKey)) {
                                return;
                            }
                            bind(session, message, isOperator);
                        }
                    };
                    // Stored under the key, replacing the callback of any earlier row bound to
                    // this audio.
                    AttachmentDownloader.getInstance().callbacks.put(key, callback);
                    downloadProgressParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After cancelling, rebinding redraws the row in its not-queued state.
                            AttachmentDownloader.getInstance().cancel(key);
                            bind(session, message, isOperator);
                        }
                    });
                    actionParent.setOnClickListener(null);
                }
            }
        } else if (message.status == ZohoLDContract.MSGSTATUS.SENDING.getValue() || message.status == ZohoLDContract.MSGSTATUS.FAILURE.getValue()) {
            // A message still sending or failed keeps the local path of the recorded file in
            // chatInfo.url.
            audioFile = new File(chatInfo.url);
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(LiveChatRuntime.applicationManager.context, Uri.fromFile(audioFile));
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                if (duration == null) duration = "0";
            } catch (Exception e) {
                if (SdkState.debugLogging) {
                }
                duration = "0";
            }
            durationView.setText(formatDuration(duration + ""));
            setSeekBarTouchEnabled(false);
            // The cancel state is shown only while the upload is pending and the message has not
            // failed; otherwise the resend state below is used.
            if (message.status != ZohoLDContract.MSGSTATUS.FAILURE.getValue() && DownloadManager.getInstance().isPending(chatInfo.url)) {
                downloadProgressParent.setVisibility(View.VISIBLE);
                actionParent.setVisibility(View.GONE);

                progressView.setVisibility(View.VISIBLE);
                cancelIcon.setImageDrawable(StringUtils.tintDrawable(
                        fromOperator ? cancelIcon.getContext() : cancelIcon.getContext(),
                        R.drawable.salesiq_vector_cancel_light,
                        fromOperator ? ThemeColors.resolveColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator) : ThemeColors.resolveColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor)
                ));
                if (!progressView.indeterminate) {
                    progressView.setIndeterminate(true);
                }
                DownloadManager downloadManager = DownloadManager.getInstance();
                // The guard compares the download-URL key with boundKey even though the callback
                // is stored under chatInfo.url.
                ProgressCallback progressListener = new ProgressCallback() {

                    @Override
                    public void onProgress(final int progress) {
                        Activity activity = (ChatActivity) itemView.getContext();
                        if (activity == null || activity.isDestroyed() || getAdapterPosition() == -1 || !key.equals(boundKey)) {
                            return;
                        }
                        if (progressView.indeterminate) {
                            progressView.resetAnimation();
                            progressView.setIndeterminate(false);
                        }
                        progressView.setProgress(progress);
                    }
                };
                // Registered only while the upload is still pending.
                if (downloadManager.isPending(chatInfo.url)) {
                    downloadManager.callbacks.put(chatInfo.url, progressListener);
                }
                downloadProgressParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the url from pendingUrls and redraws the row.
                        DownloadManager.getInstance().pendingUrls.remove(chatInfo.url);
                        bind(session, message, isOperator);
                    }
                });
            } else {
                // Failed or no longer pending: the ring is hidden and a click hands the message to
                // ResendClickListener.
                downloadProgressParent.setVisibility(View.VISIBLE);
                actionParent.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                cancelIcon.setImageResource(R.drawable.salesiq_vector_resend);
                downloadProgressParent.setOnClickListener(new ResendClickListener(session, message, chatInfo));
            }
        }
    }

    /**
     * Builds a new tinted play drawable on each call, colored for the operator or visitor side.
     */
    public final Drawable getPlayIcon() {
        return fromOperator ?
                StringUtils.tintDrawable(cancelIcon.getContext(), R.drawable.salesiq_vector_play, ThemeColors.resolveColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator)) :
                StringUtils.tintDrawable(cancelIcon.getContext(), R.drawable.salesiq_vector_play, ThemeColors.resolveColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor));
    }

    /**
     * Same as getPlayIcon but with the pause drawable.
     */
    public final Drawable getPauseIcon() {
        return fromOperator ?
                StringUtils.tintDrawable(cancelIcon.getContext(), R.drawable.salesiq_vector_pause, ThemeColors.resolveColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator)) :
                StringUtils.tintDrawable(cancelIcon.getContext(), R.drawable.salesiq_vector_pause, ThemeColors.resolveColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor));
    }

    /**
     * The consuming listener swallows all touches so the seek bar cannot be dragged while the file
     * is missing or uploading; the pass-through one lets normal dragging work.
     */
    public final void setSeekBarTouchEnabled(boolean enabled) {
        seekBar.setOnTouchListener(enabled ? new PassThroughTouchListener() : new ConsumingTouchListener());
    }
}
