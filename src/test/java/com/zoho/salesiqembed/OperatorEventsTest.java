/*
 * Plays operator-side events against an open conversation and checks how the visitor's chat
 * reacts: transfers, blocks, client-action buttons, and log requests. Each test starts from the
 * inherited askQuestion and an operator join. The two log tests first go through logsRequested,
 * which writes a device log entry and has the operator ask for logs. They then check that the
 * server receives the logs as an attachment flagged applogs, and only once the visitor agrees. The
 * block test also reads SDK state through StringUtils.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import standin.visitorchat.VisitorChatServer;

public class OperatorEventsTest extends VisitorChatHost {

    @Test
    public void transferShowsTheNewOperator() {
        ChatActivity chat = askQuestion("Refund please");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        waitFor(() -> "Olga".contentEquals(chat.getTitle()));
        // A transfer hands the chat to another operator, and the title changes to the new name.
        server.transfer(conversation.id, "o2", "Ravi");
        waitFor(() -> "Ravi".contentEquals(chat.getTitle()));
    }

    @Test
    public void blockedVisitorLosesTheChat() {
        ChatActivity chat = askQuestion("Hi");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.block(StringUtils.getVisitorId());
        // Blocking closes the chat screen, so the test waits for the activity to be finishing.
        waitFor(chat::isFinishing);
        // The SDK also records the block, so the chat stays restricted beyond this screen.
        assertTrue(StringUtils.isChatRestricted());
    }

    @Test
    public void cardButtonRunsTheHostsClientAction() throws Exception {
        List<String> ran = new ArrayList<>();
        // The handler records the registered name and the button label, so the assertion shows
        // which action ran and from which button.
        ZohoSalesIQ.registerClientAction("trackOrder", (name, label, messageId) -> ran.add(name + ":" + label));
        ChatActivity chat = askQuestion("Where is it?");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        // The button's clientaction_name, not its name, must match the registered action. The
        // handler therefore receives "trackOrder" rather than "track".
        server.operatorCard(conversation.id, "Follow your parcel", new JSONObject().put("display_card", new JSONObject().put("type", "links")
                .put("actions", new JSONArray().put(new JSONObject().put("type", "client_action").put("label", "Track")
                        .put("name", "track").put("clientaction_name", "trackOrder")))));
        waitFor(() -> shows(chat, "Track"));
        tap(chat, "Track");
        // The tap runs the action on the main thread, so its result is checked at once without
        // waiting.
        assertEquals(List.of("trackOrder:Track"), ran);
    }

    /** The device has logged an error, and the operator of the visitor's chat asks for the logs: the log button shows. */
    private ChatActivity logsRequested() throws Exception {
        // Reads the log path from the DEVICE_LOG environment variable, which must be set;
        // Files.write replaces any earlier content with this one error line.
        Files.write(Paths.get(System.getenv("DEVICE_LOG")), "12-16 16:00:00.000 E/Checkout( 42): card declined\n".getBytes(StandardCharsets.UTF_8));
        ChatActivity chat = askQuestion("Payment fails");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        waitFor(() -> "Olga".contentEquals(chat.getTitle()));
        // The log button shows only after the operator's request reaches the screen.
        server.requestLogs(conversation.id);
        waitFor(() -> chat.findViewById(R.id.siq_log_button) != null && chat.findViewById(R.id.siq_log_button).isShown());
        return chat;
    }

    @Test
    public void logsGoToTheOperatorOnlyOnceTheVisitorAgrees() throws Exception {
        ChatActivity chat = logsRequested();
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        chat.findViewById(R.id.siq_log_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chat.findViewById(R.id.siq_log_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three messages include the log file sent after the visitor agreed.
        waitFor(() -> conversation.messages.size() == 3);
        List<VisitorChatServer.Attachment> logs = new ArrayList<>();
        // Only attachments flagged applogs count, so exactly one means the declined attempt sent
        // nothing.
        for (VisitorChatServer.Attachment file : server.files.values()) if (file.applogs) logs.add(file);
        assertEquals(1, logs.size());
        // The sent logs contain the error line written before the chat started.
        assertTrue(new String(logs.get(0).bytes, StandardCharsets.UTF_8).contains("E/Checkout( 42): card declined"));
    }

    @Test
    public void aLogThatFailedToSendIsResentAsLogs() throws Exception {
        ChatActivity chat = logsRequested();
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // The server refuses just the first send of the logs, so the resend is accepted.
        server.refuseMessages(1);
        chat.findViewById(R.id.siq_log_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> chat.findViewById(R.id.siq_message_status_failed) != null && chat.findViewById(R.id.siq_message_status_failed).isShown());
        chat.findViewById(R.id.siq_message_status_failed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.siq_resend_layout).performClick();
        waitFor(() -> conversation.messages.size() == 3);
        // The resent file keeps the applogs flag, so it arrives as logs rather than as an ordinary
        // file.
        assertTrue(server.files.values().iterator().next().applogs);
    }
}
