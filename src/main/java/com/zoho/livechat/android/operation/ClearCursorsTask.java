package com.zoho.livechat.android.operation;

import android.content.ContentResolver;

import app.chat.util.SdkState;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.provider.CursorUtility;

public final class ClearCursorsTask implements Runnable {

  @Override
  public void run() {
    // With no manager, pending articles stay queued for a later run.
    final SalesIQApplicationManager manager = LiveChatRuntime.applicationManager;
    if (manager != null) {
      final ContentResolver contentResolver = manager.context.getContentResolver();
      for (int i = 0; i < SdkState.pendingArticles.size(); i++) {
        CursorUtility.saveMessage(contentResolver, SdkState.pendingArticles.get(i));
      }
      // Cleared only after every insert has run. If an insert throws, the whole list stays,
      // including items already inserted.
      SdkState.pendingArticles.clear();
    }
  }
}
