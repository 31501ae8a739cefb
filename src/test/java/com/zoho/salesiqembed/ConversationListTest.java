/*
 * Checks the two ways of reaching a conversation other than a fresh chat: the home screen list,
 * and a host entry that opens that list. Each path ends by tapping the operator's name on the home
 * screen. That opens a ChatActivity, and the test checks that the conversation's messages load.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.ListView;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;
import org.junit.Test;
import org.robolectric.Shadows;
import standin.visitorchat.VisitorChatServer;

public class ConversationListTest extends VisitorChatHost {

    @Test
    public void homeListsTheChatAndOpensIt() {
        ChatActivity first = askQuestion("Is it in stock?");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorMessage(conversation.id, "Yes, two left");
        waitFor(() -> shows(first, "Yes, two left"));
        // The home screen lists the visitor's conversations and labels each row with its
        // operator's name.
        ZohoSalesIQ.show(host);
        SalesIQActivity home = opened(host, SalesIQActivity.class);
        waitFor(() -> shows(home, "Olga"));
        tap(home, "Olga");
        ChatActivity chat = opened(home, ChatActivity.class);
        waitFor(() -> shows(chat, "Yes, two left"));
        // The opened chat has to be the server's conversation, not just one showing the same text.
        assertEquals(conversation.chatId, chat.chatFragment.currentChat.chatId);
    }

    @Test
    public void pastConversationShowsItsTranscript() {
        // The past conversation exists only on the server, so the home screen must fetch it.
        server.addPastConversation(StringUtils.getVisitorId(), "Can I return it?", "Ravi", "Yes, within 30 days");
        // The host's content root holds a ListView of entries; only the entry whose item is
        // "Visitor chat" gets clicked.
        ListView entries = (ListView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < entries.getCount(); i++) {
            if ("Visitor chat".equals(entries.getItemAtPosition(i))) entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
        }
        // the entry shows the chat home once init is done, off the main thread
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        // The started activity must be the chat home, which lists the fetched past conversation
        // under its operator's name.
        SalesIQActivity home = opened(host, SalesIQActivity.class);
        waitFor(() -> shows(home, "Ravi"));
        tap(home, "Ravi");
        ChatActivity chat = opened(home, ChatActivity.class);
        waitFor(() -> shows(chat, "Yes, within 30 days"));
    }
}
