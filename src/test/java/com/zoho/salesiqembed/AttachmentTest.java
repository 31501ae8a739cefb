/*
 * Checks files passing both ways in a visitor chat with the test server. The visitor side covers a
 * plain upload, the progress bar while the server holds uploads, and a file chosen before the chat
 * has started. The operator side covers a PDF, an image and a voice note that the visitor
 * downloads and then opens. Visitor files go through sendFile, which opens the attachment sheet,
 * taps its "others" file source and answers the chooser with a temporary text file. Most tests
 * begin with askQuestion and then read the conversation from the server by the visitor id, where
 * message 0 is the question and message 1 the file.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import app.chat.util.AudioPlayer;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ViewChatImagesActivity;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import download.AttachmentDownloader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.visitorchat.VisitorChatServer;

public class AttachmentTest extends VisitorChatHost {

    @Test
    public void visitorSendsAFile() throws Exception {
        ChatActivity chat = askQuestion("See the file");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        sendFile(chat, "paid");
        // Two messages means the question and then the file.
        waitFor(() -> conversation.messages.size() == 2);
        // The attachment's url field holds the file id that server.files is keyed by.
        String fileId = conversation.messages.get(1).getJSONObject("attachment").getString("url");
        assertEquals("paid", new String(server.files.get(fileId).bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void sentFileShowsItsProgressUntilTheServerTakesIt() throws Exception {
        ChatActivity chat = askQuestion("Here it comes");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        // Holding uploads keeps the file pending on the server, so the progress bar has time to be
        // seen.
        server.holdUploads(true);
        sendFile(chat, "receipt");
        // The file's message is already on the server while its upload is held, and the progress
        // bar is shown at the same time.
        waitFor(() -> conversation.messages.size() == 2 && chat.findViewById(R.id.siq_att_progressbar).isShown());
        server.holdUploads(false);
        String msgId = conversation.messages.get(1).getString("msgid");
        // Once uploads are released, the local copy of the message has to reach SENT and the
        // progress bar has to go away.
        waitFor(() -> StringUtils.getMessage(msgId).status == ZohoLDContract.MSGSTATUS.SENT.getValue() && !chat.findViewById(R.id.siq_att_progressbar).isShown());
    }

    @Test
    public void fileChosenWhileTheChatStartsIsSentOnceItHasStarted() throws Exception {
        ZohoSalesIQ.openChat(host);
        ChatActivity chat = opened(host, ChatActivity.class);
        synchronized (server) { // the server answers nothing until the file is chosen
            chat.chatFragment.inputViews.messageInput.setText("Before it starts");
            chat.chatFragment.inputViews.sendButton.performClick();
            sendFile(chat, "early");
        }
        // The conversation is null until the chat has started, so that check comes before the
        // message count.
        waitFor(() -> server.conversationOf(StringUtils.getVisitorId()) != null && server.conversationOf(StringUtils.getVisitorId()).messages.size() == 2);
        JSONObject sent = server.conversationOf(StringUtils.getVisitorId()).messages.get(1);
        assertEquals("early", new String(server.files.get(sent.getJSONObject("attachment").getString("url")).bytes, StandardCharsets.UTF_8));
        // optString is used so that a missing msgid gives an empty id instead of throwing inside
        // the wait.
        waitFor(() -> StringUtils.getMessage(sent.optString("msgid")).status == ZohoLDContract.MSGSTATUS.SENT.getValue());
    }

    /** The visitor picks a text file from the attachment sheet's file source. */
    void sendFile(ChatActivity chat, String text) throws Exception {
        // The storage read permission is granted on the application's shadow before the sheet is
        // opened.
        Shadows.shadowOf(chat.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        chat.chatFragment.chatViewHolder.actionButton.performClick();
        // Running the main looper lets the attachment sheet show before its window is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View sheet = chat.chatFragment.attachmentDialog.getWindow().getDecorView();
        // The file source is found by its shown label text. The loop below then climbs to the
        // first clickable parent, because the text itself may not take clicks.
        View file = find(sheet, chat.getString(R.string.livechat_conversation_filetype_others));
        while (!file.isClickable()) file = (View) file.getParent();
        file.performClick();
        // The file source opens a chooser for a result, and the picked file is handed back through
        // that intent.
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        // The temporary file always has a "receipt" prefix and a .txt suffix; only its contents
        // come from text.
        File picked = File.createTempFile("receipt", ".txt");
        Files.write(picked.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The picked file is returned as a file Uri in the result's data.
        Shadows.shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void operatorSendsAFileAndVisitorOpensIt() throws Exception {
        ChatActivity chat = askQuestion("Need the manual");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorFile(conversation.id, "manual.pdf", "application/pdf", "%PDF-manual".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> shows(chat, "manual.pdf"));
        // The first tap downloads the file, and the download button hides once it has finished;
        // the second tap opens the file.
        tap(chat, "manual.pdf");
        waitFor(() -> !chat.findViewById(R.id.siq_att_download_button).isShown());
        tap(chat, "manual.pdf");
        Intent view = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through a content Uri with a read grant, not as a raw file path.
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String name;
        // The content Uri is queried for its display name; try-with-resources closes the cursor
        // even when an assertion fails.
        try (android.database.Cursor shared = chat.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            name = shared.getString(shared.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME));
        }
        // The shared file is the one stored under filesDir/siq_attachments with that display name.
        assertEquals("%PDF-manual", new String(Files.readAllBytes(new File(new File(chat.getFilesDir(), "siq_attachments"), name).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void operatorSendsAnImageAndVisitorViewsIt() throws Exception {
        ChatActivity chat = askQuestion("Show me");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 4 PNG is encoded, so the chat receives an image it can decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.operatorFile(conversation.id, "photo.png", "image/png", png.toByteArray());
        waitFor(() -> chat.findViewById(R.id.siq_imgactionview) != null && chat.findViewById(R.id.siq_imgactionview).isShown());
        // Tapping the action view downloads the image, and the detail parent hides once it is
        // done; a tap on the image then opens the viewer.
        chat.findViewById(R.id.siq_imgactionview).performClick();
        waitFor(() -> !chat.findViewById(R.id.siq_attachment_detail_parent).isShown());
        chat.findViewById(R.id.siq_imageparent).performClick();
        ViewChatImagesActivity viewer = opened(chat, ViewChatImagesActivity.class);
        assertEquals(1, viewer.pager.getAdapter().getCount());
    }

    @Test
    public void operatorSendsAVoiceNoteAndVisitorPlaysIt() throws Exception {
        // Every media source reports a duration of 3000 ms and a preparation delay of 0, so the
        // shadow player prepares and plays without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = askQuestion("Say it please");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        server.operatorFile(conversation.id, "voice.mp3", "audio/mpeg", "ID3-voice".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> chat.findViewById(R.id.siq_action_parent) != null && chat.findViewById(R.id.siq_action_parent).isShown());
        chat.findViewById(R.id.siq_action_parent).performClick();
        // An empty pendingUrls list means the download has finished, so the second tap plays the
        // file instead of fetching it again.
        waitFor(() -> AttachmentDownloader.getInstance().pendingUrls.isEmpty() && chat.findViewById(R.id.siq_action_parent).isShown());
        chat.findViewById(R.id.siq_action_parent).performClick();
        waitFor(() -> AudioPlayer.player != null && AudioPlayer.player.isPlaying());
        // The saved name only has to end with voice.mp3, so a prefix added when saving still
        // matches.
        File[] saved = new File(chat.getFilesDir(), "siq_attachments").listFiles((dir, name) -> name.endsWith("voice.mp3"));
        assertEquals("ID3-voice", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        // The player has to be reading from the saved file, not from the server's url.
        assertEquals(DataSource.toDataSource(chat, Uri.fromFile(saved[0])), Shadows.shadowOf(AudioPlayer.player).getDataSource());
        // AudioPlayer.player is a static field, so the player is released here rather than left in
        // place for the next test.
        AudioPlayer.release();
    }
}
