package com.zoho.desk.asap.common.utils;

import android.app.Activity;
import android.content.Context;

/** Starts the portal's chat (registered by the chat part) and tells whether an agent is available. */
public interface ZDPortalStartChatInterface {
    void startChat(Activity activity);

    boolean isChatAllowedInBusinessHours(Context context);
}
