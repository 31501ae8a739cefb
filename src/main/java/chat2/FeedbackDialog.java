/*
 * Builds the rating-and-comment dialog from an inflated layout, attaches listeners to the faces,
 * the comment link, the skip button, the comment field and Send, and sets visibility from two
 * StringUtils flags. The rating field is shared: the option listeners get this controller,
 * selectOption writes it, and updateSubmitState and submit read it. Submitting starts a background
 * send, rewrites the stored feedback message when it belongs to this chat, then dismisses.
 */
package chat2;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.network.FeedbackSendThread;
import app.chat.util.StringUtils;
import chat.ui.ChatFragment2;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.provider.CursorUtility;

/**
 * The feedback dialog of an ended conversation: a rating of three faces (sad 1, neutral 2, happy 3)
 * and, when the app takes feedback, a comment. Submitting sends both and shows them on the
 * conversation's feedback message.
 */
public final class FeedbackDialog {
    public final ChatFragment2 fragment;
    public final ChatSession session;
    public final Dialog dialog;
    public final LinearLayout optionsLayout;
    public final LinearLayout commentLayout;
    public final EditText commentInput;
    public final TextView sendButton;
    public final ImageView[] options;
    /**
     * Zero until a face is chosen; only values above zero count as a rating.
     */
    public int rating;

    public FeedbackDialog(ChatFragment2 fragment, ChatSession session) {
        this.fragment = fragment;
        this.session = session;
        View view = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.siq_dialog_feedback, null);
        dialog = new AlertDialog.Builder(fragment.requireContext()).setView(view).create();
        optionsLayout = view.findViewById(R.id.siq_feedback_options);
        commentLayout = view.findViewById(R.id.siq_feedback_comment_layout);
        commentInput = view.findViewById(R.id.siq_feedback_comment_input);
        sendButton = view.findViewById(R.id.siq_feedback_send);
        options = new ImageView[]{view.findViewById(R.id.siq_feedback_sad), view.findViewById(R.id.siq_feedback_neutral), view.findViewById(R.id.siq_feedback_happy)};
        // Read once; the same value goes to all three option listeners and sets whether the
        // comment link and Send are visible.
        boolean withComment = StringUtils.isFeedbackEnabled();
        options[0].setOnClickListener(new OptionOneClickListener(this, withComment));
        options[1].setOnClickListener(new OptionTwoClickListener(this, withComment));
        options[2].setOnClickListener(new OptionThreeClickListener(this, withComment));
        TextView commentLink = view.findViewById(R.id.siq_feedback_comment_link);
        commentLink.setVisibility(withComment ? View.VISIBLE : View.GONE);
        commentLink.setOnClickListener(new DialogClickListener(this, true, dialog));
        view.findViewById(R.id.siq_feedback_skip).setOnClickListener(new DialogClickListener(this, false, dialog));
        commentLayout.setVisibility(View.GONE);
        commentInput.addTextChangedListener(new InputTextWatcher(this));
        sendButton.setVisibility(withComment ? View.VISIBLE : View.GONE);
        // Trimmed at tap time, so a comment of only spaces reaches submit empty and goes out as
        // null.
        sendButton.setOnClickListener(v -> submit(this, commentInput.getText().toString().trim()));
        // Rating has its own flag, so the faces can be hidden while the comment parts show, or the
        // reverse.
        optionsLayout.setVisibility(StringUtils.isRatingEnabled() ? View.VISIBLE : View.GONE);
        updateSubmitState();
    }

    /** Marks option 1..3 as the rating. */
    public void selectOption(int option) {
        rating = option;
        // For option 2 the alphas are 0.4, 1, 0.4; a value outside 1..3 dims all three yet is
        // still stored as the rating.
        for (int i = 0; i < options.length; i++) options[i].setAlpha(i + 1 == option ? 1f : 0.4f);
    }

    /** Send is on once there is a rating or a comment. */
    public void updateSubmitState() {
        sendButton.setEnabled(rating > 0 || commentInput.getText().toString().trim().length() > 0);
    }

    /** Sends the rating and comment and keeps them on the feedback message. */
    public static void submit(FeedbackDialog controller, String comment) {
        ChatSession session = controller.session;
        String feedback = TextUtils.isEmpty(comment) ? null : comment;
        // Rating 3 goes as "3", and no rating goes as null. The thread is not waited on, so the
        // local update and dismiss below run whatever the send's outcome.
        new FeedbackSendThread(session.chatId, session.conversationId, feedback, controller.rating > 0 ? String.valueOf(controller.rating) : null).start();
        ChatMessage message = StringUtils.getMessage("feedback_message_id");
        // Only a stored message of this chat is rewritten; a null session.chatId would make equals
        // throw.
        if (message != null && session.chatId.equals(message.chatId)) {
            message.meta = new ChatInfo(controller.rating, feedback);
            CursorUtility.saveMessage(LiveChatRuntime.applicationManager.context.getContentResolver(), message);
            // Refreshed after saving so the chat view picks up the new meta.
            StringUtils.refreshChat(session.chatId);
        }
        controller.dialog.dismiss();
    }
}
