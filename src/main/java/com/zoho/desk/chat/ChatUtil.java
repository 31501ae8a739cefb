package com.zoho.desk.chat;

import android.content.Context;
import app.chat.util.StringUtils;

/** What the portal asks the visitor chat before it offers a chat. */
public final class ChatUtil {

    private static final ChatUtil INSTANCE = new ChatUtil();

    public static ChatUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A chat can be started now: the SDK is started with the app's chat on, the visitor isn't blocked, and an
     * operator is online (within the business hours) or offline messages are taken.
     */
    public boolean isChatAvailableByBusinessHours(Context context) {
        return StringUtils.isChatEnabled() && !StringUtils.isChatRestricted() && StringUtils.isChatAllowed();
    }
}
