package com.zoho.livechat.android.operation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.util.StringUtils;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.R;

public final class IconUpdateTask implements Runnable {

  public final IconRefreshThread iconRefreshThread;
  public final ImageView iconView;
  public final TextView badgeView;

  public IconUpdateTask(
      IconRefreshThread iconRefreshThread, ImageView iconView, TextView notifyMessageCount) {
    this.iconRefreshThread = iconRefreshThread;
    this.iconView = iconView;
    this.badgeView = notifyMessageCount;
  }

  @Override
  public void run() {
    ImageView imgView = iconView;
    SalesIQApplicationManager manager = iconRefreshThread.manager;
    final int fcount;
    // Any failure setting the icon or reading the count leaves the badge and iconVisible
    // unchanged.
    try {
      StringUtils.initialize();
      imgView.setImageDrawable(
          androidx.appcompat.content.res.AppCompatResources.getDrawable(manager.context.getApplicationContext(), R.drawable.salesiq_vector_chat_floating));
      fcount = StringUtils.getUnreadCount();
    } catch (Exception e) {
      return;
    }
    try {
      // A count of zero or less hides the badge but keeps its space, since it uses INVISIBLE, not
      // GONE.
      if (fcount > 0) {
        badgeView.setVisibility(View.VISIBLE);
        // count() is read again here, so the text can differ from fcount.
        badgeView.setText(StringUtils.getUnreadCount() + "");
      } else {
        badgeView.setVisibility(View.INVISIBLE);
      }
      // Set only when the badge update does not throw.
      manager.iconVisible = true;
    } catch (Exception e2) {
    }
  }
}
