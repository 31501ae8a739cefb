package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import app.chat.util.StringUtils;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import standin.visitorchat.VisitorChatServer;

public class OperatorEventsTest extends VisitorChatHost {

    @Test
    public void transferShowsTheNewOperator() {
        ChatActivity chat = askQuestion("Refund please");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        waitFor(() -> "Olga".contentEquals(chat.getTitle()));
        server.transfer(conversation.id, "o2", "Ravi");
        waitFor(() -> "Ravi".contentEquals(chat.getTitle()));
    }

    @Test
    public void blockedVisitorLosesTheChat() {
        ChatActivity chat = askQuestion("Hi");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.block(StringUtils.getVisitorId());
        waitFor(chat::isFinishing);
        assertTrue(StringUtils.isChatRestricted());
    }

    @Test
    public void cardButtonRunsTheHostsClientAction() throws Exception {
        List<String> ran = new ArrayList<>();
        ZohoSalesIQ.registerClientAction("trackOrder", (name, label, messageId) -> ran.add(name + ":" + label));
        ChatActivity chat = askQuestion("Where is it?");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorCard(conversation.id, "Follow your parcel", new JSONObject().put("display_card", new JSONObject().put("type", "links")
                .put("actions", new JSONArray().put(new JSONObject().put("type", "client_action").put("label", "Track")
                        .put("name", "track").put("clientaction_name", "trackOrder")))));
        waitFor(() -> shows(chat, "Track"));
        tap(chat, "Track");
        assertEquals(List.of("trackOrder:Track"), ran);
    }
}
