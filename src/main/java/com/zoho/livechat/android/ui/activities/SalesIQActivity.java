package com.zoho.livechat.android.ui.activities;

import app.livechat.activity.ThemedActivity;

/** The chat home: the visitor's conversations and the articles, as tabs. */
public class SalesIQActivity extends ThemedActivity {
}
