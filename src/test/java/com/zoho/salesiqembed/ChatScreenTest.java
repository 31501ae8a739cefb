/*
 * Drives the chat screen through the visitor's own controls against the test chat server, then
 * checks both sides: what the server recorded and what the screen shows. Most tests start with the
 * inherited askQuestion, which leaves one conversation open on the server. A test then plays the
 * operator or bot through server calls (join, message, card, end, refusals). It acts as the
 * visitor through the fragment's input views, menu items and dialogs. The pre-chat form tests
 * instead go through preChatQuestionShown, because no conversation may exist until the form is
 * answered. Because the SDK works off the main thread, every cross-thread outcome is awaited with
 * waitFor rather than asserted at once.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import app.chat.util.StringUtils;
import chat2.FeedbackDialog;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import standin.visitorchat.VisitorChatServer;

/**
 * Each test gets a fresh server, host and init from the inherited setup, so server state such as
 * forms, leftMessages and conversation status never carries between tests.
 */
public class ChatScreenTest extends VisitorChatHost {

    @Test
    public void visitorAsksAndOperatorAnswers() {
        ChatActivity chat = askQuestion("Where is my order?");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // The server keeps the visitor's first message as the conversation's question.
        assertEquals("Where is my order?", conversation.question);
        // Joining adds no message to the conversation; the operator's name becomes the screen
        // title.
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorMessage(conversation.id, "It ships today");
        waitFor(() -> shows(chat, "It ships today"));
        assertEquals("Olga", chat.getTitle().toString());
        // Text goes in through the fragment's own input and send button, the same path a visitor's
        // send takes.
        chat.chatFragment.inputViews.messageInput.setText("Thanks");
        chat.chatFragment.inputViews.sendButton.performClick();
        // Three messages are the question, the operator's reply and this send, so the visitor's
        // text is at index 2.
        waitFor(() -> conversation.messages.size() == 3);
        assertEquals("Thanks", conversation.messages.get(2).optString("msg"));
    }

    @Test
    public void operatorEndsAndVisitorRates() {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorEnd(conversation.id);
        // The button must be both present and shown, because the view may exist before the ended
        // chat makes it visible.
        waitFor(() -> chat.findViewById(R.id.siq_feedback_button_parent) != null && chat.findViewById(R.id.siq_feedback_button_parent).isShown());
        chat.findViewById(R.id.siq_feedback_button_parent).performClick();
        // The feedback button starts a second ChatActivity, and that activity holds the rating
        // dialog.
        ChatActivity rating = opened(chat, ChatActivity.class);
        FeedbackDialog dialog = rating.chatFragment.feedbackDialog;
        // Options are indexed from zero, so options[2] is reported to the server as rating "3".
        dialog.options[2].performClick();
        dialog.commentInput.setText("Quick help");
        dialog.sendButton.performClick();
        waitFor(() -> "3".equals(conversation.rating));
        assertEquals("Quick help", conversation.feedback);
        // The rating screen then shows the string resource that matches the chosen rating.
        waitFor(() -> shows(rating, rating.getString(R.string.siq_rated_happy)));
    }

    @Test
    public void botAsksWithACardAndVisitorPicks() throws Exception {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // A select card lists its options as plain strings, and each option is drawn as tappable
        // text.
        server.operatorCard(conversation.id, "Pick a size", new JSONObject().put("input_card",
                new JSONObject().put("type", "select").put("options", new JSONArray().put("Small").put("Large"))));
        waitFor(() -> shows(chat, "Large"));
        // Tapping an option sends its text as the visitor's message.
        tap(chat, "Large");
        waitFor(() -> conversation.messages.size() == 3);
        assertEquals("Large", conversation.messages.get(2).optString("msg"));
    }

    @Test
    public void visitorSkipsTheBotsQuestionAndTheNextOneFollows() throws Exception {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // The server asks the first field's question; the second field key follows once the first
        // is answered or skipped.
        server.askDetails(conversation.id, "Your email?", "visitor_email", "visitor_phone");
        // The skip control is shown only while a skippable question is pending, so the test waits
        // until it is shown.
        waitFor(() -> chat.findViewById(R.id.siq_skip_view) != null && chat.findViewById(R.id.siq_skip_view).isShown());
        chat.findViewById(R.id.siq_skip_view).performClick();
        waitFor(() -> shows(chat, chat.getString(R.string.livechat_messages_prechatform_conversation_phone)));
        JSONObject answers = server.forms.get(StringUtils.getVisitorId()).answers;
        // A skipped field is stored as an explicit JSON null under its key rather than being left
        // out.
        assertTrue(answers.has("visitor_email") && answers.isNull("visitor_email"));
        // The phone question has been asked but not answered, so its key is still absent.
        assertFalse(answers.has("visitor_phone"));
    }

    /** The host starts the SDK under the pre-chat form set up, the visitor sends a question, and the form's first question shows. */
    private ChatActivity preChatQuestionShown(int question) throws Exception {
        // join blocks until init completes, so the chat opened next sees the result. Callers must
        // set up the form on the server before calling.
        ZohoSalesIQ.init(host.getApplication(), VisitorChatServer.APP_KEY, VisitorChatServer.ACCESS_KEY, server.url()).join();
        ZohoSalesIQ.openChat(host);
        ChatActivity chat = opened(host, ChatActivity.class);
        chat.chatFragment.inputViews.messageInput.setText("Where is my order?");
        chat.chatFragment.inputViews.sendButton.performClick();
        // The argument is a string resource id, resolved on the chat activity, for the form
        // question expected first.
        waitFor(() -> shows(chat, chat.getString(question)));
        return chat;
    }

    @Test
    public void preChatFormAsksTheNameBeforeTheChatStarts() throws Exception {
        server.preChatForm("visitor_name");
        ChatActivity chat = preChatQuestionShown(R.string.livechat_messages_prechatform_conversation_name);
        // While the form is unanswered, the server has opened no conversation for this visitor.
        assertNull(server.conversationOf(StringUtils.getVisitorId()));
        chat.chatFragment.inputViews.messageInput.setText("Ann");
        chat.chatFragment.inputViews.sendButton.performClick();
        waitFor(() -> server.conversationOf(StringUtils.getVisitorId()) != null);
        // Once the form is answered, the held question is sent as the new conversation's question.
        assertEquals("Where is my order?", server.conversationOf(StringUtils.getVisitorId()).question);
        assertEquals("Ann", server.forms.get(StringUtils.getVisitorId()).answers.getString("visitor_name"));
    }

    @Test
    public void preChatAnswerThatGetsNoReplyIsMarkedFailed() throws Exception {
        server.preChatForm("visitor_name");
        ChatActivity chat = preChatQuestionShown(R.string.livechat_messages_prechatform_conversation_name);
        // With the server stopped, the answer can't be delivered, so the chat has to mark it
        // failed instead of leaving it pending.
        server.stop();
        chat.chatFragment.inputViews.messageInput.setText("Ann");
        chat.chatFragment.inputViews.sendButton.performClick();
        waitFor(() -> chat.findViewById(R.id.siq_message_status_failed) != null && chat.findViewById(R.id.siq_message_status_failed).isShown());
    }

    @Test
    public void answerFailingTheQuestionsValidationIsRefused() throws Exception {
        server.preChatForm("visitor_email");
        // Ties the field to an email check, with the error text that the chat shows on a failed
        // check.
        server.validate("visitor_email", "email", "Enter a valid email");
        ChatActivity chat = preChatQuestionShown(R.string.livechat_messages_prechatform_conversation_email);
        chat.chatFragment.inputViews.messageInput.setText("sigrun-at-mail");
        chat.chatFragment.inputViews.sendButton.performClick();
        // The check runs at once on send, so no waitFor is needed. String.valueOf turns a null
        // error into "null", so a missing error fails the assert instead of throwing.
        assertEquals("Enter a valid email", String.valueOf(chat.chatFragment.inputViews.messageInput.getError()));
        chat.chatFragment.inputViews.messageInput.setText("sigrun@mail.example");
        chat.chatFragment.inputViews.sendButton.performClick();
        // The valid answer passes the check, and the conversation opens.
        waitFor(() -> server.conversationOf(StringUtils.getVisitorId()) != null);
        assertEquals("sigrun@mail.example", server.forms.get(StringUtils.getVisitorId()).answers.getString("visitor_email"));
    }

    @Test
    public void visitorEndsTheChatAfterConfirming() {
        ChatActivity chat = askQuestion("Done soon");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        // Waiting for the title makes sure the join has reached the screen before the visitor ends
        // the chat.
        waitFor(() -> "Olga".contentEquals(chat.getTitle()));
        // Ending asks for confirmation in an AlertDialog, and the positive button of the latest
        // dialog confirms it.
        Shadows.shadowOf(chat).clickMenuItem(R.id.siq_end_chat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server records the end as status 4.
        waitFor(() -> conversation.status == 4);
        // Once the chat has ended, the bottom input layout is hidden.
        waitFor(() -> !chat.chatFragment.chatViewHolder.bottomLayout.isShown());
    }

    @Test
    public void failedMessageIsDeleted() {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        waitFor(() -> "Olga".contentEquals(chat.getTitle()));
        // The server-side status is set directly to 4, the value the confirmed end produces, and
        // the next send from the visitor then fails.
        conversation.status = 4;
        chat.chatFragment.inputViews.messageInput.setText("Still there?");
        chat.chatFragment.inputViews.sendButton.performClick();
        waitFor(() -> chat.findViewById(R.id.siq_message_status_failed) != null && chat.findViewById(R.id.siq_message_status_failed).isShown());
        // Tapping the failed marker opens a dialog with delete, copy and resend choices.
        chat.findViewById(R.id.siq_message_status_failed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.siq_delete_layout).performClick();
        // Delete removes the message from the screen entirely, rather than leaving it marked
        // failed.
        waitFor(() -> !shows(chat, "Still there?"));
    }

    @Test
    public void withNoOperatorOnlineTheQuestionIsLeftAsAMessage() {
        // Marks no operator online for "d1" before the chat opens, so the screen's presence check
        // reports offline.
        server.setOnline("d1", false);
        ZohoSalesIQ.openChat(host);
        ChatActivity chat = opened(host, ChatActivity.class);
        // The offline state must be known before sending; otherwise the question could start a
        // normal conversation.
        waitFor(() -> !StringUtils.isOnline());
        chat.chatFragment.inputViews.messageInput.setText("Call me back");
        chat.chatFragment.inputViews.sendButton.performClick();
        // An offline question is stored among leftMessages under the key "message", not as a
        // conversation message.
        waitFor(() -> server.leftMessages.size() == 1);
        assertEquals("Call me back", server.leftMessages.get(0).optString("message"));
        String chatId = server.conversationOf(StringUtils.getVisitorId()).chatId;
        // The chat stored on the device reaches status 3 for a left message.
        waitFor(() -> StringUtils.getChat(chatId) != null && StringUtils.getChat(chatId).status == 3);
        waitFor(() -> shows(chat, "Call me back") && shows(chat, chat.getString(R.string.livechat_message_status_sent)));
        // With the question left as a message, the input area is no longer offered.
        assertFalse(chat.chatFragment.chatViewHolder.bottomLayout.isShown());
    }

    @Test
    public void waitingVisitorSeesTheirPlaceInTheQueue() {
        ChatActivity chat = askQuestion("Anyone?");
        waitFor(() -> chat.chatFragment.chatViewHolder.queueParent.isShown());
        // With this the only conversation on a fresh server, the queue position reads "1".
        assertEquals("1", chat.chatFragment.chatViewHolder.queuePosition.getText().toString());
        // An operator joining ends the wait, which hides the queue view.
        server.operatorJoin(server.conversationOf(StringUtils.getVisitorId()).id, "o1", "Olga");
        waitFor(() -> !chat.chatFragment.chatViewHolder.queueParent.isShown());
    }

    @Test
    public void emailCardTakesOnlyAnAddress() throws Exception {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorCard(conversation.id, "Your email?", new JSONObject("{input_card:{type:'email',placeholder:'Email'}}"));
        waitFor(() -> chat.findViewById(R.id.siq_chat_card_input_email_edittext) != null);
        android.widget.EditText input = chat.findViewById(R.id.siq_chat_card_input_email_edittext);
        input.setText("ann at example");
        chat.findViewById(R.id.siq_chat_card_input_send_button).performClick();
        // The card checks the address itself on send, so the error view shows at once and nothing
        // reaches the server.
        assertTrue(chat.findViewById(R.id.siq_chat_card_input_errorview).isShown());
        input.setText("ann@example.com");
        chat.findViewById(R.id.siq_chat_card_input_send_button).performClick();
        waitFor(() -> conversation.messages.size() == 3);
        assertEquals("ann@example.com", conversation.messages.get(2).getString("msg"));
    }

    @Test
    public void urlCardAnswerIsSentAsAUrl() throws Exception {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorCard(conversation.id, "Your site?", new JSONObject("{input_card:{type:'url',placeholder:'Site'}}"));
        waitFor(() -> chat.findViewById(R.id.siq_chat_card_input_url_edittext) != null);
        ((android.widget.EditText) chat.findViewById(R.id.siq_chat_card_input_url_edittext)).setText("https://example.com");
        chat.findViewById(R.id.siq_chat_card_input_send_button).performClick();
        waitFor(() -> conversation.messages.size() == 3);
        // A URL card's answer carries "url" as its meta type, so the server can tell it from plain
        // text.
        assertEquals("url", new JSONObject(conversation.messages.get(2).getString("meta")).getString("type"));
    }

    @Test
    public void failedMessageIsCopiedAndResent() {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        waitFor(() -> "Olga".contentEquals(chat.getTitle()));
        // The server refuses only the next message, so the later resend goes through.
        server.refuseMessages(1);
        chat.chatFragment.inputViews.messageInput.setText("Order 42");
        chat.chatFragment.inputViews.sendButton.performClick();
        waitFor(() -> chat.findViewById(R.id.siq_message_status_failed) != null && chat.findViewById(R.id.siq_message_status_failed).isShown());
        chat.findViewById(R.id.siq_message_status_failed).performClick();
        // Copy puts the failed text on the system clipboard, read back through ClipboardManager.
        ShadowDialog.getLatestDialog().findViewById(R.id.siq_copy_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Order 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The marker is tapped again to open a new dialog for the resend choice.
        chat.findViewById(R.id.siq_message_status_failed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.siq_resend_layout).performClick();
        // The refused send was never stored, so the server holds just the question and the resent
        // text: two messages.
        waitFor(() -> conversation.messages.size() == 2);
        assertEquals("Order 42", conversation.messages.get(1).optString("msg"));
    }
}
