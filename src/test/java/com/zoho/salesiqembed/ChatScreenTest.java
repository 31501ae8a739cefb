package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import app.chat.util.StringUtils;
import chat2.AuthConfig;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import standin.visitorchat.VisitorChatServer;

public class ChatScreenTest extends VisitorChatHost {

    @Test
    public void visitorAsksAndOperatorAnswers() {
        ChatActivity chat = askQuestion("Where is my order?");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        assertEquals("Where is my order?", conversation.question);
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorMessage(conversation.id, "It ships today");
        waitFor(() -> shows(chat, "It ships today"));
        assertEquals("Olga", chat.getTitle().toString());
        chat.chatFragment.inputViews.messageInput.setText("Thanks");
        chat.chatFragment.inputViews.sendButton.performClick();
        waitFor(() -> conversation.messages.size() == 3);
        assertEquals("Thanks", conversation.messages.get(2).optString("msg"));
    }

    @Test
    public void operatorEndsAndVisitorRates() {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorEnd(conversation.id);
        waitFor(() -> chat.findViewById(R.id.siq_feedback_button_parent) != null && chat.findViewById(R.id.siq_feedback_button_parent).isShown());
        chat.findViewById(R.id.siq_feedback_button_parent).performClick();
        ChatActivity rating = opened(chat, ChatActivity.class);
        AuthConfig dialog = rating.chatFragment.feedbackDialog;
        dialog.options[2].performClick();
        dialog.commentInput.setText("Quick help");
        dialog.sendButton.performClick();
        waitFor(() -> "3".equals(conversation.rating));
        assertEquals("Quick help", conversation.feedback);
        waitFor(() -> shows(rating, rating.getString(R.string.siq_rated_happy)));
    }

    @Test
    public void botAsksWithACardAndVisitorPicks() throws Exception {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorCard(conversation.id, "Pick a size", new JSONObject().put("input_card",
                new JSONObject().put("type", "select").put("options", new JSONArray().put("Small").put("Large"))));
        waitFor(() -> shows(chat, "Large"));
        tap(chat, "Large");
        waitFor(() -> conversation.messages.size() == 3);
        assertEquals("Large", conversation.messages.get(2).optString("msg"));
    }
}
