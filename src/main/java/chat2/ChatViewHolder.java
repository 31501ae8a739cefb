/*
 * Finds the chat screen's child views once by resource id, keeps most of them in public final
 * fields, and applies fixed styling along the way: typefaces from UiUtils and colors resolved from
 * theme attributes through ThemeColors. All of the work happens in the constructor, so it must be
 * given the already-inflated chat layout. Many looked-up views are styled on the spot, so a
 * missing id there would make findViewById return null and the call after it throw. Views needed
 * only for styling, such as the no-internet spinner and the record-cancel swipe icon, stay local
 * and are not kept.
 */
package chat2;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.util.ThemeColors;

import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

public final class ChatViewHolder {

    /**
     * Fields are public and final, so callers read and toggle these views directly and the
     * references cannot be swapped after construction; a re-inflated layout needs a new holder.
     */
    public final LinearLayout bottomLayout, timerLayout;
    public final TextView timerClockText, newMessageText;
    public final FrameLayout chatLayout;
    public final EditText messageInput;
    public final RelativeLayout actionLayout, messagesParent, textFileInput;
    public final ImageView actionButton;
    public final RecyclerView chatMessagesRecycler;
    public final RelativeLayout sendLayout;
    public final ImageView sendButton;
    public final ProgressBar messagesProgress;
    public final TextView offlineMessage;
    public final LinearLayout transferOperatorLayout;
    public final TextView transferContent;
    public final LinearLayout transferYes;
    public final TextView transferYesText;
    public final LinearLayout noInternetLayout;
    public final View recordingIcon;
    public final FrameLayout audioInput;
    public final ImageView recordButton;
    public final TextView recordingTime;
    public final TextView recordCancelText;
    public final LinearLayout slideCancelView;
    public final RelativeLayout recordAudioAnimView;
    public final LinearLayout reopenParent;
    public final RelativeLayout reopenButtonLayout;
    public final TextView reopenButtonText;
    public final LinearLayout advertiseBadgeParent;
    public final LinearLayout advertiseBadgeLayout;
    public final LinearLayout queueParent;
    public final TextView queueTitle;
    public final TextView queueSubtitle;
    public final TextView queuePosition;
    public final TextView queuePositionSubtitle;
    public final View bottomLayoutSeparator;

    public ChatViewHolder(View chatView) {
        // Binds view component instance variables
        bottomLayout = chatView.findViewById(R.id.siq_bottom_layout);
        chatLayout = chatView.findViewById(R.id.siq_chat_layout);

        // Binds session timer feature instance variables
        timerLayout = chatView.findViewById(R.id.siq_timer_layout);
        timerClockText = chatView.findViewById(R.id.siq_timerclocktext);
        // UiUtils typeface fields are read at this moment, so a typeface assigned there later does
        // not reach views already bound here.
        timerClockText.setTypeface(UiUtils.regularTypeface);

        // Binds new message layout instance variables
        LinearLayout newMessage = chatView.findViewById(R.id.siq_newmessage);
        newMessageText = chatView.findViewById(R.id.siq_newmessagetext);
        newMessageText.setTypeface(UiUtils.regularTypeface);

        // Binds message input layout instance variables
        messageInput = chatView.findViewById(R.id.siq_msg_input);
        messageInput.setTypeface(UiUtils.regularTypeface);
        actionLayout = chatView.findViewById(R.id.siq_action_layout);
        actionButton = chatView.findViewById(R.id.siq_action_button);

        // Binds messages layout instance variables
        chatMessagesRecycler = chatView.findViewById(R.id.siq_chatmessagesrecylerview);
        sendLayout = chatView.findViewById(R.id.siq_send_layout);
        sendButton = chatView.findViewById(R.id.siq_send_button);
        messagesProgress = chatView.findViewById(R.id.siq_messages_progress);
        // SRC_ATOP keeps the spinner drawable's shape and alpha but paints it in the theme accent
        // color.
        messagesProgress.getIndeterminateDrawable().setColorFilter(ThemeColors.getAccentColor(messagesProgress.getContext()), PorterDuff.Mode.SRC_ATOP);
        messagesParent = chatView.findViewById(R.id.siq_chatmessages_parentview);

        // Binds offline messages layout instance variables
        offlineMessage = chatView.findViewById(R.id.siq_offline_message);
        offlineMessage.setTypeface(UiUtils.regularTypeface);
        textFileInput = chatView.findViewById(R.id.siq_text_file_input);
        transferOperatorLayout = chatView.findViewById(R.id.siq_transfer_operator_layout);
        transferContent = chatView.findViewById(R.id.siq_transfer_content);
        transferContent.setTypeface(UiUtils.regularTypeface);
        transferYes = chatView.findViewById(R.id.siq_transfer_yes);
        transferYesText = chatView.findViewById(R.id.siq_transfer_yes_text);
        transferYesText.setTypeface(UiUtils.mediumTypeface);

        // Binds no internet layout instance variables
        noInternetLayout = chatView.findViewById(R.id.siq_noInternet_layout);
        ProgressBar internetBar = chatView.findViewById(R.id.siq_noInternet_progressBar);
        // A color int of -1 is 0xFFFFFFFF, opaque white, so this spinner stays white under every
        // theme.
        internetBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);

        // Binds audio recording layout instance variables
        audioInput = chatView.findViewById(R.id.siq_audio_input);
        // GONE rather than INVISIBLE, so the audio input takes no layout space until it is made
        // visible.
        audioInput.setVisibility(View.GONE);
        recordingIcon = chatView.findViewById(R.id.siq_recording_icon);
        // getBackground() returns null when a view has no background, so the layout must give the
        // recording icon one; the same holds for the record button layout, the animation view and
        // the queue position parent below.
        recordingIcon.getBackground().setColorFilter(ThemeColors.resolveColor(recordingIcon.getContext(), R.attr.siq_chat_record_timer_indicatorcolor), PorterDuff.Mode.SRC_ATOP);
        recordingTime = chatView.findViewById(R.id.siq_recording_time);
        recordingTime.setTypeface(UiUtils.regularTypeface);
        // Text colors come from theme attributes, so a host theme can restyle the recording row
        // without code changes.
        recordingTime.setTextColor(ThemeColors.resolveColor(recordingTime.getContext(), R.attr.siq_chat_record_timer_textcolor));
        recordCancelText = chatView.findViewById(R.id.siq_record_cancel_text);
        recordCancelText.setTextColor(ThemeColors.resolveColor(recordCancelText.getContext(), R.attr.siq_chat_recordslide_textcolor));
        recordCancelText.setTypeface(UiUtils.regularTypeface);
        ImageView recordCancelSwipeIcon = chatView.findViewById(R.id.siq_record_cancel_swipe_icon);
        // The swipe icon is tinted through ImageView.setColorFilter, which affects its image
        // content, whereas the other views here tint their backgrounds.
        recordCancelSwipeIcon.setColorFilter(ThemeColors.resolveColor(recordCancelSwipeIcon.getContext(), R.attr.siq_chat_recordslide_iconcolor), PorterDuff.Mode.SRC_ATOP);
        RelativeLayout recordButtonLayout = chatView.findViewById(R.id.siq_record_button_layout);
        recordButtonLayout.getBackground().setColorFilter(ThemeColors.resolveColor(recordButtonLayout.getContext(), R.attr.siq_chat_recordbutton_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        recordButton = chatView.findViewById(R.id.siq_record_button);
        slideCancelView = chatView.findViewById(R.id.siq_slidecancel_view);
        recordAudioAnimView = chatView.findViewById(R.id.siq_record_audio_anim_view);
        // Unlike the other tints, this one passes the accent color through ThemeColors.withAlpha
        // with 0x40 and uses MULTIPLY, which multiplies with the existing background colors
        // instead of replacing them as SRC_ATOP does.
        recordAudioAnimView.getBackground().setColorFilter(ThemeColors.withAlpha(ThemeColors.resolveColor(recordAudioAnimView.getContext(), R.attr.colorAccent), 0x40), PorterDuff.Mode.MULTIPLY);

        // Binds conversation reopen layout instance variables
        reopenParent = chatView.findViewById(R.id.siq_reopen_parent);
        reopenButtonLayout = chatView.findViewById(R.id.siq_reopen_button_layout);
        // The reopen button's background is replaced, not tinted: a new drawable from
        // ThemeColors.roundedDrawable takes the theme background color and 4 dp converted to
        // pixels by UiUtils.dpToPx, so the layout's own background is discarded.
        reopenButtonLayout.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(reopenButtonLayout.getContext(), R.attr.siq_chat_reopenbutton_backgroundcolor), UiUtils.dpToPx(4.0F), 0, 0));
        reopenButtonText = chatView.findViewById(R.id.siq_reopen_button_text);
        reopenButtonText.setTypeface(UiUtils.mediumTypeface);

        // Binds advertisement badge layout instance variables
        advertiseBadgeParent = chatView.findViewById(R.id.siq_advertise_badge_parent);
        advertiseBadgeLayout = chatView.findViewById(R.id.siq_advertise_badge_layout);

        // Binds queue banner instance variables
        queueParent = chatView.findViewById(R.id.siq_queue_parent);
        queueTitle = chatView.findViewById(R.id.siq_queue_title);
        queueTitle.setTextColor(ThemeColors.resolveColor(queueTitle.getContext(), R.attr.siq_chat_queuebanner_title_textcolor));
        // Passing Typeface.BOLD with the regular typeface asks Android for its bold style, which
        // the platform synthesizes when the family has no bold face.
        queueTitle.setTypeface(UiUtils.regularTypeface, Typeface.BOLD);
        queueSubtitle = chatView.findViewById(R.id.siq_queue_subtitle);
        queueSubtitle.setTextColor(ThemeColors.resolveColor(queueSubtitle.getContext(), R.attr.siq_chat_queuebanner_subtitle_textcolor));
        queueSubtitle.setTypeface(UiUtils.regularTypeface);
        LinearLayout queuePositionParent = chatView.findViewById(R.id.siq_queue_position_parent);
        // The position badge's container is tinted here but not stored, so callers reach only its
        // two text views.
        queuePositionParent.getBackground().setColorFilter(ThemeColors.resolveColor(queuePositionParent.getContext(), R.attr.siq_chat_queuebanner_position_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        queuePosition = chatView.findViewById(R.id.siq_queue_position);
        queuePosition.setTextColor(ThemeColors.resolveColor(queuePosition.getContext(), R.attr.siq_chat_queuebanner_position_textcolor));
        queuePosition.setTypeface(UiUtils.regularTypeface, Typeface.BOLD);
        queuePositionSubtitle = chatView.findViewById(R.id.siq_queue_position_subtitle);
        queuePositionSubtitle.setTextColor(ThemeColors.resolveColor(queuePositionSubtitle.getContext(), R.attr.siq_chat_queuebanner_position_subtitle_textcolor));
        queuePositionSubtitle.setTypeface(UiUtils.regularTypeface);

        // Binds the separtor
        bottomLayoutSeparator = chatView.findViewById(R.id.siq_bottom_layout_separator);
    }
}
