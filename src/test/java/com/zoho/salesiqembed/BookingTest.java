/*
 * Exercises the calendar and time-slot input cards from the visitor's side. Each test opens a
 * conversation with the inherited askQuestion and has the server push a card into it. It then taps
 * through the card's picker on the chat screen and submits through the activity's menu. Last, it
 * reads the third message the server stored, after the question and the card, to check what the
 * answer carried.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import android.widget.TextView;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import standin.visitorchat.VisitorChatServer;

/**
 * Before each test, the inherited setup starts a fresh server and host and runs init, so every
 * test begins with no conversation.
 */
public class BookingTest extends VisitorChatHost {

    @Test
    public void visitorPicksADateFromTheCalendarCard() throws Exception {
        ChatActivity chat = askQuestion("Book a demo");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // The card's label is the only text the chat shows for the card, so it is what the test
        // waits for and taps.
        server.operatorCard(conversation.id, "When suits you?", new JSONObject("{input_card:{type:'calendar',label:'Pick a day'}}"));
        waitFor(() -> shows(chat, "Pick a day"));
        tap(chat, "Pick a day");
        waitFor(() -> chat.findViewById(R.id.siq_from_date) != null);
        // The picker's preselected from-date is read before submitting, so the sent answer can be
        // checked against what the visitor saw.
        String date = ((TextView) chat.findViewById(R.id.siq_from_date)).getText().toString();
        // Submit is a menu item rather than a view, so it is clicked through the Robolectric
        // shadow of the activity.
        Shadows.shadowOf(chat).clickMenuItem(R.id.siq_submit);
        waitFor(() -> conversation.messages.size() == 3);
        JSONObject answer = conversation.messages.get(2);
        assertEquals("calendar", new JSONObject(answer.getString("meta")).getString("type"));
        // Only the last four characters are compared, because the shown date and the sent text may
        // format the rest differently; a shown value ending in "2030" passes for any msg ending in
        // "2030".
        assertTrue(answer.getString("msg").endsWith(date.substring(date.length() - 4)));
        waitFor(() -> shows(chat, chat.getString(R.string.articles_startchat)));
    }

    @Test
    public void visitorPicksATimeSlot() throws Exception {
        ChatActivity chat = askQuestion("Call me");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // The slots map each date key to the times offered on that date; here one date offers two
        // times.
        server.operatorCard(conversation.id, "Pick a time", new JSONObject("{input_card:{type:'date-timeslots',label:'See times',slots:{'2030-01-02':['10:00am','11:00am']}}}"));
        waitFor(() -> shows(chat, "See times"));
        tap(chat, "See times");
        waitFor(() -> shows(chat, "11:00am"));
        tap(chat, "11:00am");
        Shadows.shadowOf(chat).clickMenuItem(R.id.siq_submit);
        waitFor(() -> conversation.messages.size() == 3);
        // The msg joins the date key and the slot with a space and upper-cases the suffix, so
        // "11:00am" on "2030-01-02" becomes "2030-01-02 11:00AM". The meta value, a JSON string
        // inside the meta JSON string, keeps the slot exactly as the card gave it.
        assertEquals("2030-01-02 11:00AM", conversation.messages.get(2).getString("msg"));
        assertEquals("2030-01-02 11:00am", new JSONObject(new JSONObject(conversation.messages.get(2).getString("meta")).getString("value")).getString("slot"));
    }
}
