package com.zoho.salesiqembed;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ChatStorage;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import host.app.HostActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.visitorchat.VisitorChatServer;

/** A host app that has started the chat SDK (init) against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public abstract class VisitorChatHost {

    VisitorChatServer server;
    HostActivity host;
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        LiveChatRuntime.applicationManager = null;
        ChatStorage.reset();
        server = new VisitorChatServer().start();
        host = Robolectric.buildActivity(HostActivity.class, new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra("visitor_chat_server", server.url())).setup().get();
        ZohoSalesIQ.init(host.getApplication(), VisitorChatServer.APP_KEY, VisitorChatServer.ACCESS_KEY, server.url()).join();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
    }

    /** The activity that the given one started last, created and shown. */
    <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) fail("not opened: " + type.getSimpleName() + " but " + intent);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    /** A new chat, as the host opens it, with the visitor's question sent and the conversation that the server opened shown. */
    ChatActivity askQuestion(String question) {
        ZohoSalesIQ.openChat(host);
        ChatActivity chat = opened(host, ChatActivity.class);
        // the screen's presence fetch (on resume) has answered that an operator is online, as it has before a visitor
        // can type; sent before that, the question would be left as an offline message
        waitFor(app.chat.util.StringUtils::isOnline);
        chat.chatFragment.inputViews.messageInput.setText(question);
        chat.chatFragment.inputViews.sendButton.performClick();
        waitFor(() -> {
            VisitorChatServer.Conversation conversation = server.conversationOf(app.chat.util.StringUtils.getVisitorId());
            Cursor rows = ((ChatMessageAdapter) chat.chatFragment.messageList.getAdapter()).cursor;
            return conversation != null && rows.moveToFirst() && conversation.chatId.equals(rows.getString(rows.getColumnIndex("CHATID")));
        });
        return chat;
    }

    /** Runs the main thread until the condition holds (30 s at most, for a busy machine); the SDK's network work runs on its own threads. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** A shown view with exactly this text, or null. */
    static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text, or the clickable view around it. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }
}
