package com.zoho.livechat.android.ui.activities;

import app.livechat.activity.ThemedActivity;

/** The chat screen: one conversation, given by the "chid" extra ("temp_chid" for a new one). */
public class ChatActivity extends ThemedActivity {
}
