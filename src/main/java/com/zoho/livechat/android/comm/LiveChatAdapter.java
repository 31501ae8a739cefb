package com.zoho.livechat.android.comm;

import chat.ChatEventHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat SDK's link to the chat server's realtime side: whether the event channel is up, the
 * handler of operator events, and the queue that stores incoming messages in order.
 */
public final class LiveChatAdapter {

    public enum Status { CONNECTING, CONNECTED, DISCONNECTED }

    public static volatile Status connectionStatus = Status.DISCONNECTED;

    public static final ChatEventHandler eventHandler = new ChatEventHandler();

    /** One thread for incoming messages, so they are stored in the order they came. */
    public static final class MessageQueue {
        public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    }
}
