/*
 * Runs one conversation's chat screen over the SDK's local store. onCreateView resolves the chat
 * id from the arguments, loads the stored ChatSession and shows its messages through a
 * cursor-backed adapter. A local "receivelivechat" broadcast, heard between onStart and onStop,
 * reloads the screen or closes it. Typed text, card answers and files are each first saved as a
 * SENDING message, then posted to the existing conversation, used to start one, or left as an
 * offline message when no operator is online. currentChat and chatId are the state all these paths
 * share and update.
 */
package chat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.AgentStatus;
import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ItemCount;
import app.chat.MessageContent;
import app.chat.network.LeaveMessageThread;
import app.chat.network.MessageSendThread;
import app.chat.ui.AttachmentDialogAdapter;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ChatStorage;
import app.chat.util.FeedbackMessageTask;
import app.chat.util.PermissionUtils;
import app.chat.util.StringUtils;
import app.chat.util.TranscriptFetcher;
import callbacks.ChatCallback;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import chat2.FeedbackDialog;
import chat2.ChatViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.comm.ChatStartRequest;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.utils.ImageUtils;
import io.StreamUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.UUID;
import json.JsonUtils;

/**
 * The chat screen: the messages of one conversation (argument "chid"; "temp_chid" before the
 * visitor's first message starts one), the input with send and attach, and what the message cards
 * ask of it: card answers, image and file openings, feedback, app logs, ending the chat.
 */
public class ChatFragment2 extends Fragment implements View.OnClickListener, View.OnTouchListener, CardActionListener, ActionHandler, ChatCallback {

    /** The input views: the text, the send icon and the button around it. */
    public static final class InputViews {
        public final EditText messageInput;
        public final ImageView sendIcon;
        public final View sendButton;

        InputViews(ChatViewHolder holder) {
            messageInput = holder.messageInput;
            // The holder's sendButton is the icon, so it goes to sendIcon, and the layout around
            // it becomes sendButton.
            sendIcon = holder.sendButton;
            sendButton = holder.sendLayout;
        }
    }

    /** The attachment sheet's listener: the chat screen that opened it. */
    public static final class AttachmentDialogCallback implements AttachmentDialogAdapter.AttachmentDialogListener {
        public final AttachmentDialogAdapter dialogAdapter;
        public final ChatFragment2 fragment;

        AttachmentDialogCallback(AttachmentDialogAdapter dialogAdapter, ChatFragment2 fragment) {
            this.dialogAdapter = dialogAdapter;
            this.fragment = fragment;
        }
    }

    /** A click on the chat screen that may end in an error shown by TransferErrorToast. */
    public static final class FragmentClickListener {
        public final Fragment fragment;

        FragmentClickListener(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The kind of input the screen last asked for (0 none). */
    public static int sharedFlag;

    public ChatSession currentChat;
    public ChatViewHolder chatViewHolder;
    public InputViews inputViews;
    public RecyclerView messageList;
    public ChatMessageAdapter adapter;
    public BottomSheetDialog attachmentDialog;
    public AlertDialog activeDialog;
    public FeedbackDialog feedbackDialog;
    String chatId;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String chid = intent.getStringExtra("chid");
            // "closeui" finishes the hosting activity whatever chid the broadcast carries.
            if ("closeui".equals(message)) {
                if (getActivity() != null) getActivity().finish();
            } else if ("refreshchat".equals(message) && (chid == null || chid.equals(chatId) || chatId.equals(intent.getStringExtra("oldchid")))) {
                // When oldchid matched, taking the new chid moves the screen onto that id, so
                // later broadcasts and message queries use it.
                if (chid != null) chatId = chid;
                refreshChat();
            }
        }
    };

    /** A new chat screen for the chat id. */
    public static ChatFragment2 newInstance(String chatId) {
        ChatFragment2 fragment = new ChatFragment2();
        Bundle args = new Bundle();
        // The id travels in the arguments bundle, which the framework restores with the fragment,
        // rather than in a field.
        args.putString("chid", chatId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.siq_fragment_chat, container, false);
        chatViewHolder = new ChatViewHolder(view);
        inputViews = new InputViews(chatViewHolder);
        messageList = chatViewHolder.chatMessagesRecycler;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // A reversed layout puts adapter position 0 at the bottom, which fits the newest-first
        // order of loadMessages' query.
        layoutManager.setReverseLayout(true);
        messageList.setLayoutManager(layoutManager);
        // Missing arguments or a missing "chid" fall back to "temp_chid".
        chatId = getArguments() == null ? "temp_chid" : getArguments().getString("chid", "temp_chid");
        currentChat = StringUtils.getChat(chatId);
        adapter = new ChatMessageAdapter(null, currentChat, true, this);
        // Card inputs call actionHandler, so setting this here routes their answers into onSubmit
        // and then handleAction.
        adapter.actionHandler = this;
        messageList.setAdapter(adapter);
        inputViews.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, so the send button follows whether the trimmed text
                // is empty.
                updateSendButton();
            }
        });
        inputViews.messageInput.addTextChangedListener(new ConnectionCheckWatcher());
        chatViewHolder.actionButton.setOnClickListener(v -> showAttachmentDialog());
        chatViewHolder.messagesProgress.setVisibility(View.GONE);
        chatViewHolder.noInternetLayout.setVisibility(View.GONE);
        updateSendButton();
        refreshChat();
        // If a conversation id exists but nothing is stored for this chat, the transcript fetch is
        // started in the background. A chat that already has stored messages skips the fetch.
        if (currentChat != null && currentChat.conversationId != null && StringUtils.getLastMessage(chatId) == null) {
            new TranscriptFetcher(chatId, null, null, currentChat.conversationId, 0, true, null).start();
        }
        // The "feedback" argument opens the rating dialog at once, but only when there is a chat
        // to rate.
        if (getArguments() != null && getArguments().getBoolean("feedback") && currentChat != null) showFeedbackDialog();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and removed in onStop, so it listens only while the
        // screen is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter("receivelivechat"));
        if (currentChat != null && currentChat.pkid != null) {
            // "currentchat_pkid" records which conversation is open while started; onStop removes
            // it.
            UiUtils.getPreferences().edit().putString("currentchat_pkid", currentChat.pkid).apply();
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        UiUtils.getPreferences().edit().remove("currentchat_pkid").apply();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The cursor is set to null after closing so a later loadMessages does not close it a
        // second time.
        if (adapter != null && adapter.cursor != null) {
            adapter.cursor.close();
            adapter.cursor = null;
        }
        super.onDestroyView();
    }

    void updateSendButton() {
        // && binds before ||. Sending is blocked when chat is restricted or the conversation has
        // status 3 or 4, the same statuses refreshChat treats as ended.
        boolean blocked = StringUtils.isChatRestricted() || currentChat != null && (currentChat.status == 3 || currentChat.status == 4);
        new SendButtonUpdater(this, false, blocked, !isInputEmpty()).run();
    }

    public boolean isInputEmpty() {
        return inputViews.messageInput.getText().toString().trim().isEmpty();
    }

    public static void setInputText(EditText input, String text) {
        input.setText(text);
        // Moves the caret to the end, so typing continues after the inserted text.
        input.setSelection(input.getText().length());
    }

    /** Reloads the conversation and its messages and shows its state: queue banner, ended input. */
    public void refreshChat() {
        ChatSession stored = StringUtils.getChat(chatId);
        // If nothing is stored for chatId, the in-memory session is kept.
        if (stored != null) currentChat = stored;
        adapter.chatSession = currentChat;
        if (currentChat != null) {
            // The unread count is reset both in memory and in the conversations table.
            currentChat.unreadCount = 0;
            ContentResolverHolder.clearUnread(currentChat);
        }
        // The queue banner shows only for status 1 with a positive position; position 0 hides it.
        boolean waiting = currentChat != null && currentChat.status == 1 && currentChat.queuePosition > 0;
        chatViewHolder.queueParent.setVisibility(waiting ? View.VISIBLE : View.GONE);
        if (waiting) {
            chatViewHolder.queueTitle.setText(R.string.livechat_operator_waiting_response);
            chatViewHolder.queuePosition.setText(String.valueOf(currentChat.queuePosition));
            chatViewHolder.queuePositionSubtitle.setText(getString(R.string.livechat_conversation_subtitle_queue_position, String.valueOf(currentChat.queuePosition)));
        }
        boolean ended = currentChat != null && (currentChat.status == 3 || currentChat.status == 4);
        // The input bar is hidden for ended or restricted chats, which also removes send and
        // attach.
        chatViewHolder.bottomLayout.setVisibility(ended || StringUtils.isChatRestricted() ? View.GONE : View.VISIBLE);
        if (getActivity() != null) {
            // The title is the attender's name when known, otherwise the start-chat text.
            getActivity().setTitle(currentChat != null && currentChat.attenderName != null ? currentChat.attenderName : getString(R.string.articles_startchat));
            getActivity().invalidateOptionsMenu();
        }
        updateSendButton();
        loadMessages();
    }

    /** Shows the stored messages of the chat, newest at the bottom. */
    public void loadMessages() {
        // Newest first, with _id breaking ties between messages that share an STIME; the reversed
        // layout then shows them oldest at the top.
        Cursor cursor = CursorUtility.queryMessages("CHATID=?", new String[]{chatId}, "STIME DESC, _id DESC");
        Cursor old = adapter.cursor;
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
        // The old cursor closes only after the adapter holds the new one, so the adapter never
        // points at a closed cursor.
        if (old != null) old.close();
    }

    @Override
    public void onClick(View view) {
        String text = inputViews.messageInput.getText().toString().trim();
        // Whitespace-only input is not sent, and the field keeps its text.
        if (text.isEmpty()) return;
        // an answer to a question that carries a validation is sent only once it passes
        ChatMessage question = StringUtils.getLastMessage(chatId);
        // The rule comes from the display card of this chat's last stored message. With no
        // message, no meta or no card, nothing is checked.
        ChatMessage2.Validation validation = question == null || question.msgMeta == null || question.msgMeta.displayCard == null ? null : question.msgMeta.displayCard.validation;
        if (validation != null && !validation.validate(text)) {
            inputViews.messageInput.setError(validation.error);
            return;
        }
        // The input is cleared only after validation passes, so a rejected answer stays in the
        // field to be corrected.
        inputViews.messageInput.setText("");
        sendMessage(currentChat, text);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // audio recording is not offered (the send button records only when enabled)
        return false;
    }

    /**
     * Sends a text of the visitor: stored at once as sending, then posted to the conversation, or
     * starting a conversation (or leaving an offline message) when there is none yet.
     */
    public void sendMessage(ChatSession session, String text) {
        // One sync-adjusted time serves as the message id (as a string) and both of its times;
        // type 1 is a text message.
        long time = ChatSyncUtil.getTimeSinceSync();
        ChatMessage message = new ChatMessage(session == null ? null : session.conversationId, chatId, StringUtils.getSenderId(),
                StringUtils.getSenderName(true), String.valueOf(time), time, time, 1, text, ZohoLDContract.MSGSTATUS.SENDING.getValue(),
                false, null, null, null);
        // Saving before sending lets loadMessages below show the message at once as SENDING.
        CursorUtility.saveMessage(resolver(), message);
        sendMessage(session, message, false, false);
        loadMessages();
    }

    /** Sends a stored message of the visitor. */
    public void sendMessage(ChatSession session, ChatMessage message, boolean forceRefresh, boolean isResend) {
        // Three routes exist. With no conversation, the SDK not connected and a current user, the
        // text goes to the bot form thread. With no conversation otherwise, it starts a chat. With
        // a conversation, it is posted to it. startChat sets isConnected to true, so the form
        // route is not taken after a chat has been started.
        if ((session == null || session.conversationId == null) && !app.chat.util.SdkState.isConnected && app.chat.util.SdkState.currentUser != null) {
            // A conversation-type pre-chat form: the bot asks its questions before the chat starts.
            if (session == null) CursorUtility.saveConversation(resolver(), currentChat = session = newChat(message.text), true);
            chat.SendMessageThread form = new chat.SendMessageThread(session, StringUtils.getVisitorId(), message.text, message.msgId);
            // This screen, as ChatCallback, receives the form thread's results.
            form.callback = this;
            form.start();
        } else if (session == null || session.conversationId == null) {
            startChat(session, message.text, false, isResend);
        } else {
            new MessageSendThread(session.chatId, message, null, session.conversationId).start();
        }
    }

    public void resendMessage(ChatSession session, ChatMessage message, boolean isResend, boolean forceRefresh) {
        // The failed message is reset to SENDING and saved again, so it shows as sending while the
        // retry runs.
        message.status = ZohoLDContract.MSGSTATUS.SENDING.getValue();
        CursorUtility.saveMessage(resolver(), message);
        sendMessage(session, message, forceRefresh, isResend);
        loadMessages();
    }

    /** A message kept for later, sent as soon as the conversation exists. */
    public void queueMessage(String chid, String convId, String text) {
        // The session is looked up by chid; when none is stored, sendMessage starts a new chat for
        // the text.
        sendMessage(StringUtils.getChat(chid), text);
    }

    /**
     * Opens a conversation for the question: with an operator online the server is asked for one;
     * with none the question is left as an offline message.
     */
    public void startChat(ChatSession session, String question, boolean proactive, boolean reopen) {
        // newChat gives status 1 with no conversation id, which sendMessage and handleAction treat
        // as not started yet.
        if (session == null) session = newChat(question);
        currentChat = session;
        // This is set before the online check, so the offline path also ends the form route of
        // sendMessage.
        app.chat.util.SdkState.isConnected = true; // the pre-chat form, if any, is done
        // The offline path needs both conditions. Offline with offline messages disabled still
        // saves the chat and sends the start request.
        if (!StringUtils.isOnline() && StringUtils.isOfflineMessageEnabled()) {
            showOfflineMessage(chatId, null, question);
            return;
        }
        // The conversation is stored before the start request goes out, so it is in the table
        // while the request runs.
        CursorUtility.saveConversation(resolver(), session, true);
        new ChatStartRequest(session, StringUtils.getSessionId(), proactive, reopen).send();
    }

    ChatSession newChat(String question) {
        ChatSession session = new ChatSession(chatId, null, 1);
        session.currentMessage = question;
        session.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
        session.visitorId = StringUtils.getVisitorId();
        session.waitingForOperator = true;
        return session;
    }

    /** Starts a chat with no question asked yet (a proactive one or a new one). */
    public void initiateChat(boolean proactive) {
        // Without a currentChat nothing happens; otherwise its stored currentMessage is reused as
        // the question.
        if (currentChat != null) startChat(currentChat, currentChat.currentMessage, proactive, false);
    }

    /** No operator is online: the question goes to the operators as a message they answer later. */
    public void showOfflineMessage(String chid, String convId, String message) {
        // Without a conversation id, a random key prefixed "ack_" is made and used both as the
        // conversation id and as the key given to LeaveMessageThread.
        String ackKey = convId != null ? convId : "ack_" + UUID.randomUUID();
        // An existing currentChat is reused and switched to status 5, so the screen stays on the
        // same chat.
        ChatSession session = currentChat != null ? currentChat : new ChatSession(chid, ackKey, 5);
        session.conversationId = ackKey;
        session.status = 5;
        session.currentMessage = message;
        session.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
        CursorUtility.saveConversation(resolver(), session, true);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("CONVID", ackKey);
        // Stamping CONVID on every stored message of chid ties the messages sent so far to that
        // key.
        resolver().update(ZohoLDContract.Messages.CONTENT_URI, values, "CHATID=?", new String[]{chid});
        currentChat = session;
        new LeaveMessageThread(StringUtils.getVisitorId(), message, session.departmentId, ackKey).start();
    }

    /** Shows the pre-chat form for a conversation waiting on the visitor's details. */
    public void showForm(ChatSession session, String input) {
        // sharedFlag is static, so the value 1 is seen by every chat screen, not just this one.
        sharedFlag = 1;
        currentChat = session;
        refreshChat();
    }

    /** A question of the conversation-type pre-chat form, shown as a bot message. */
    public void showFormMessage(MessageContent message) {
        loadMessages();
    }

    public void selectDepartment(AgentStatus department) {
        onDepartmentSelected(department, chatId);
    }

    public void onDepartmentSelected(AgentStatus department) {
        onDepartmentSelected(department, chatId);
    }

    /** The conversation goes to the department. */
    public void onDepartmentSelected(AgentStatus department, String chid) {
        // Without a current chat the department is dropped. Otherwise it is stored on currentChat
        // and saved.
        if (currentChat == null) return;
        currentChat.departmentId = department.id;
        currentChat.departmentName = department.name;
        CursorUtility.saveConversation(resolver(), currentChat, false);
    }

    public void refreshStatus(AgentStatus department) {
        onDepartmentSelected(department, chatId);
        // Also hides the progress that prepareForAction shows.
        completeAction();
    }

    public void showConfirmation(String message, DialogInterface.OnClickListener onConfirm) {
        // Only one dialog shows at a time: the previous one is dismissed first.
        dismissActiveDialog();
        activeDialog = new AlertDialog.Builder(requireContext()).setMessage(message)
                .setPositiveButton(R.string.mobilisten_common_okay, onConfirm)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void dismissActiveDialog() {
        if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
        // Cleared even when the dialog had already closed, so a stale dialog is never dismissed
        // again.
        activeDialog = null;
    }

    public void prepareForAction() {
        chatViewHolder.messagesProgress.setVisibility(View.VISIBLE);
    }

    public void completeAction() {
        chatViewHolder.messagesProgress.setVisibility(View.GONE);
    }

    public void sendQuery(String query) {
        sendMessage(currentChat, query);
    }

    public void sendQueryWithParams(Hashtable params, String query) {
        handleAction(params, query);
    }

    /**
     * A card's answer: sent as the visitor's message, its text the answer shown, its meta the value
     * ({"type": ..., "value": ...}).
     */
    public void handleAction(Hashtable value, String displayText) {
        long time = ChatSyncUtil.getTimeSinceSync();
        // Built like a typed message, except the display text is the text and the value is kept as
        // the message's meta.
        ChatMessage message = new ChatMessage(currentChat == null ? null : currentChat.conversationId, chatId, StringUtils.getSenderId(),
                StringUtils.getSenderName(true), String.valueOf(time), time, time, 1, displayText, ZohoLDContract.MSGSTATUS.SENDING.getValue(),
                false, value, null, null);
        CursorUtility.saveMessage(resolver(), message);
        // Without a conversation, startChat gets only the display text, so the value stays on the
        // stored message alone.
        if (currentChat != null && currentChat.conversationId != null) {
            new MessageSendThread(chatId, message, value, currentChat.conversationId).start();
        } else {
            startChat(currentChat, displayText, false, false);
        }
        loadMessages();
    }

    @Override
    public void onSubmit(Hashtable value, String displayText) {
        handleAction(value, displayText);
    }

    @Override
    public void onCardClick(ChatMessage card) {
        onImageClick(card);
    }

    /** Adds a message of the visitor without sending it; returns its time, which is its id. */
    public long addMessage(String text, ContentResolver cr) {
        // The returned time is the message's id, so a caller can find the message again.
        long time = ChatSyncUtil.getTimeSinceSync();
        CursorUtility.saveMessage(cr, new ChatMessage(currentChat == null ? null : currentChat.conversationId, chatId, StringUtils.getSenderId(),
                StringUtils.getSenderName(true), String.valueOf(time), time, time, 1, text, ZohoLDContract.MSGSTATUS.SENDING.getValue(),
                false, null, null, null));
        return time;
    }

    /** Opens a message's image: an attachment among the chat's images, a card's image from its address. */
    public void onImageClick(ChatMessage message) {
        Intent intent = new Intent(getContext(), com.zoho.livechat.android.ViewChatImagesActivity.class);
        intent.putExtra("chid", chatId);
        intent.putExtra("IMAGEDNAME", message.dname);
        // An attachment (meta with a fileName) is found by its send time, and otherwise a card's
        // image by its address. With neither, nothing opens.
        if (message.meta != null && message.meta.fileName != null) {
            intent.putExtra("IMAGETIME", message.sendTime);
        } else if (message.msgMeta != null && message.msgMeta.displayCard != null && message.msgMeta.displayCard.image != null) {
            intent.putExtra("IMAGEURL", message.msgMeta.displayCard.image);
        } else {
            return;
        }
        startActivity(intent);
    }

    /** Opens one image of a card with several. */
    public void openImageAt(ChatMessage card, int position) {
        java.util.ArrayList elements = card.msgMeta != null && card.msgMeta.displayCard != null ? card.msgMeta.displayCard.elements : null;
        // Out-of-range positions are ignored: with 3 elements, position 3 returns without opening
        // anything.
        if (elements == null || position < 0 || position >= elements.size()) return;
        Intent intent = new Intent(getContext(), com.zoho.livechat.android.ViewChatImagesActivity.class);
        // Each element is a Hashtable whose "image" entry holds the image address.
        intent.putExtra("IMAGEURL", StringUtils.asString(((Hashtable) elements.get(position)).get("image")));
        startActivity(intent);
    }

    /** A tapped item of a list card (a product of the carousel): its image opens. */
    public void onListItemClick(ChatMessage card, int position) {
        openImageAt(card, position);
    }

    public void onMessageLongClick(ChatMessage message) {
        // A long press copies the text; messages without text, such as files, copy nothing.
        if (message.text != null) StringUtils.copyToClipboard(requireContext(), message.text);
    }

    public void onCardLongClick(ChatMessage card) {
        onMessageLongClick(card);
    }

    public void openFile(File file) {
        // A null type leaves the viewing app to be chosen from the file's Uri alone.
        openWith(file, null);
    }

    public void openVideo(File file) {
        openWith(file, "video/*");
    }

    void openWith(File file, String type) {
        try {
            // another app reads the file through the app's file provider, which shares the files folder
            Uri uri = androidx.core.content.FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".gcprovider", file);
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            boolean debugLogging = app.chat.util.SdkState.debugLogging;
        }
    }

    /** The attachment sheet: camera, a file, a screenshot of the app. */
    void showAttachmentDialog() {
        // The sheet lists an image and an other-files entry. Its listener holds both the adapter
        // and this screen, so a chosen entry can act on this chat.
        AttachmentDialogAdapter dialogAdapter = new AttachmentDialogAdapter();
        dialogAdapter.items.add(new ItemCount(getString(R.string.livechat_conversation_filetype_image), R.drawable.salesiq_vector_camera));
        dialogAdapter.items.add(new ItemCount(getString(R.string.livechat_conversation_filetype_others), R.drawable.salesiq_vector_attach));
        dialogAdapter.listener = new AttachmentDialogCallback(dialogAdapter, this);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(dialogAdapter);
        attachmentDialog = new BottomSheetDialog(requireContext());
        attachmentDialog.setContentView(list);
        attachmentDialog.show();
    }

    public void openCamera() {
        try {
            // 302 is the request code onActivityResult matches. Without an output file, the camera
            // returns its picture as a small bitmap in the "data" extra.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 302);
        } catch (Exception e) {
            boolean debugLogging = app.chat.util.SdkState.debugLogging;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with code 0 brings a content Uri. The name is its last path segment unless the
        // provider reports DISPLAY_NAME, and the size is 0 unless it reports SIZE.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            ContentResolver resolver = requireContext().getContentResolver();
            String name = uri.getLastPathSegment();
            long size = 0;
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0) name = cursor.getString(nameIndex);
                    if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
                }
            } catch (Exception ignored) {
            }
            String type = resolver.getType(uri);
            try {
                // An unknown MIME type is sent as "application/octet-stream", which sendFile
                // stores as type 4.
                sendFile(name, type == null ? "application/octet-stream" : type, resolver.openInputStream(uri), size, false);
            } catch (Exception e) {
                boolean debugLogging = app.chat.util.SdkState.debugLogging;
            }
        } else if (requestCode == 302 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof android.graphics.Bitmap) {
            // The bitmap is compressed to PNG in memory (PNG ignores the quality value); the size
            // passed on is the compressed byte count.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            ((android.graphics.Bitmap) data.getExtras().get("data")).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytes);
            try {
                sendFile("IMG_" + ChatSyncUtil.getTimeSinceSync() + ".png", "image/png", new java.io.ByteArrayInputStream(bytes.toByteArray()), bytes.size(), false);
            } catch (Exception e) {
                boolean debugLogging = app.chat.util.SdkState.debugLogging;
            }
        } else if (requestCode == 301 && resultCode != Activity.RESULT_OK) {
            // A 301 result that is not OK records the storage permission as already requested.
            PermissionUtils.requestedPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    public void sendImage(File file, String name, String type, long size) throws Exception {
        sendFile(name, type, new java.io.FileInputStream(file), size, false);
    }

    /**
     * Sends a file the visitor picked: copied into the attachments, stored as a sending message of
     * its kind (image 3, video 38, audio 7, other 4) and uploaded.
     */
    public void sendFile(String name, String type, InputStream in, long size, boolean applogs) throws Exception {
        // The same time names the copied file and serves as the message's id and send time.
        long time = ChatSyncUtil.getTimeSinceSync();
        File file = ImageUtils.getFile(ImageUtils.getFileName(time, name));
        // try-with-resources closes both the caller's stream and the file even when copying fails;
        // the exception goes on to the caller.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        // Chosen by MIME prefix: "image/jpeg" gives 3, "video/mp4" gives 38, "audio/mpeg" gives 7,
        // "application/pdf" gives 4.
        int messageType = type.startsWith("image") ? 3 : type.startsWith("video") ? 38 : type.startsWith("audio") ? 7 : 4;
        // The conversation's chat id, which the server may have given before this screen follows it.
        ChatMessage message = new ChatMessage(currentChat == null ? null : currentChat.conversationId, currentChat == null ? chatId : currentChat.chatId, StringUtils.getSenderId(),
                StringUtils.getSenderName(true), String.valueOf(time), time, time, messageType, null, ZohoLDContract.MSGSTATUS.SENDING.getValue(),
                false, null, new ChatInfo(type, null, file.length(), name, file.getAbsolutePath(), time), null);
        CursorUtility.saveMessage(resolver(), message);
        // With a conversation the upload is queued now. Without one, the file is held in
        // ChatSyncUtil.chatState, a single slot that a later file overwrites; the image path is
        // filled only for type 3.
        if (currentChat != null && currentChat.conversationId != null) {
            transfer.DownloadManager.getInstance().enqueue(currentChat, file.getAbsolutePath(), message, applogs);
        } else {
            ChatSyncUtil.chatState = new model.PendingAttachment(messageType == 3 ? file.getAbsolutePath() : null, type, time, file.getAbsolutePath());
        }
        loadMessages();
    }

    /** The visitor sent the app logs the operator asked for. */
    public void onLogsSent() {
        loadMessages();
    }

    /** Asks the visitor to rate the conversation. */
    public void showFeedbackDialog() {
        // A new dialog is built on every call, for the current chat.
        feedbackDialog = new FeedbackDialog(this, currentChat);
        feedbackDialog.dialog.show();
    }

    /** Ends the conversation (POST .../end); the end row and, when taken, the feedback follow. */
    public void endChat(String chid) {
        ChatSession session = StringUtils.getChat(chid);
        // The call returns silently for an unknown chat or one without a conversation id.
        if (session == null || session.conversationId == null) return;
        // The context is taken on the main thread, because requireContext throws once the fragment
        // is detached.
        final Context context = requireContext();
        // The request runs on its own thread, since Android forbids network calls on the main
        // thread.
        new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/end",
                        StringUtils.getScreenName(), session.conversationId)).openConnection();
                StringUtils.addHeaders(con);
                con.setRequestMethod("POST");
                // Only 204 counts as ended. Any other code reads the error body and stops before
                // the ended event and the feedback row.
                if (con.getResponseCode() != 204) {
                    StreamUtil.readString(con.getErrorStream());
                    return;
                }
                ChatStorage.sendEndedEvent(session.chatId);
                // The chat is read again from storage, so the feedback task sees its current
                // state.
                new FeedbackMessageTask(0, ChatSyncUtil.getTimeSinceSync(), context, StringUtils.getChat(session.chatId)).run();
            } catch (Exception e) {
                boolean debugLogging = app.chat.util.SdkState.debugLogging;
            }
        }).start();
    }

    public void endChatWithFeedback(String chid) {
        endChat(chid);
    }

    /** Ends a conversation from outside its screen. */
    public static void endSession(ChatSession session, String sessionId) {
        // Only the local ended event is sent; no request goes to the server from here.
        if (session != null) ChatStorage.sendEndedEvent(session.chatId);
    }

    /** Opens the chat screen of a conversation. */
    public static void openChat(ChatSession session) {
        // The current activity is preferred. Starting an activity from the application context
        // requires FLAG_ACTIVITY_NEW_TASK, which the check below adds.
        Context context = LiveChatRuntime.applicationManager.activity != null ? LiveChatRuntime.applicationManager.activity : LiveChatRuntime.applicationManager.context;
        Intent intent = new Intent(context, com.zoho.livechat.android.ui.activities.ChatActivity.class).putExtra("chid", session.chatId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks to end the chat, when the app wants a confirmation. */
    public void confirmEndChat() {
        if (currentChat == null) return;
        ChoiceClickListener end = new ChoiceClickListener(this, false, currentChat.chatId);
        // Without a required confirmation, the end listener runs directly as if OK were pressed,
        // with a null dialog.
        if (StringUtils.isConfirmationRequired()) {
            showConfirmation(getString(R.string.siq_end_chat_confirm), end);
        } else {
            end.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    ContentResolver resolver() {
        // This uses the application context rather than the fragment's, so it still works while
        // the fragment is detached.
        return LiveChatRuntime.applicationManager.context.getContentResolver();
    }

    /** Clears a conversation's unread count as it is shown. */
    static final class ContentResolverHolder {
        static void clearUnread(ChatSession session) {
            // Only a session with neither id is skipped. The update matches on CHATID alone.
            if (session.conversationId == null && session.chatId == null) return;
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("UNREAD_COUNT", 0);
            LiveChatRuntime.applicationManager.context.getContentResolver().update(ZohoLDContract.Conversations.CONTENT_URI, values, "CHATID=?", new String[]{session.chatId});
        }
    }
}
