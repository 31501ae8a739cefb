package com.zoho.livechat.android.operation;

import android.widget.ImageView;
import android.widget.TextView;

public final class IconRefreshThread extends Thread {
  public final SalesIQApplicationManager manager;
  public final ImageView iconView;
  public final TextView badgeView;

  public IconRefreshThread(
      SalesIQApplicationManager manager, ImageView iconView, TextView badgeView) {
    this.manager = manager;
    this.iconView = iconView;
    this.badgeView = badgeView;
  }

  @Override
  public void run() {
    try {
      // Only posts IconUpdateTask; the views are touched on the UI thread, not on this thread.
      manager.activity.runOnUiThread(new IconUpdateTask(this, iconView, badgeView));
      // The thread ends after this 300 ms sleep; an interrupt ends it early.
      sleep(300);
    } catch (InterruptedException e) {
    }
  }
}
