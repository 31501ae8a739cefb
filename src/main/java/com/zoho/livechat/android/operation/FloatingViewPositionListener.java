package com.zoho.livechat.android.operation;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zoho.livechat.android.LiveChatRuntime;

import chat.sync.UiUtils;

public final class FloatingViewPositionListener implements Animator.AnimatorListener {

  public final SalesIQApplicationManager manager;
  public final int margin;
  public final int bottomMargin;
  public final View floatingView;

  public FloatingViewPositionListener(
      SalesIQApplicationManager manager,
      int margin,
      int bottomMargin,
      FrameLayout floatingView) {
    this.manager = manager;
    this.margin = margin;
    this.bottomMargin = bottomMargin;
    this.floatingView = floatingView;
  }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Does nothing until the manager has layout params.
        if(manager.layoutParams != null) {
            int orientation = LiveChatRuntime.applicationManager.context.getResources().getConfiguration().orientation;
            WindowManager wm = (WindowManager) LiveChatRuntime.applicationManager.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // The real display height is used only to rescale the stored y below.
            display.getRealSize(size);

            float screenHeight = size.y;
            // maxY is the lowest y that keeps the view above both margins.
            int maxY = manager.screenHeight - margin - bottomMargin;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Resources resources = LiveChatRuntime.applicationManager.context.getResources();
                int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = statusBarHeightId > 0 ? resources.getDimensionPixelSize(statusBarHeightId) : 0;
                // In landscape the status bar height is also subtracted. If the dimen is not
                // found, nothing is subtracted.
                maxY -= statusBarHeight;
            }

            // x is clamped only on the right. A negative x survives here and is floored at 0 only
            // when stored.
            manager.layoutParams.x = Math.min(manager.screenWidth - floatingView.getMeasuredWidth(), manager.layoutParams.x);
            // y is clamped to [0, maxY].
            manager.layoutParams.y = Math.max(Math.min(maxY, manager.layoutParams.y), 0);
            manager.windowManager.updateViewLayout(floatingView, manager.layoutParams);

            final int x = Math.max(manager.layoutParams.x, 0);
            // Rescales y from [0, maxY] to the real height. For example, y 900 with maxY 1800 and
            // height 2400 stores 1200.
            final int y = Math.max((int) (screenHeight / maxY * manager.layoutParams.y), 0);

            // y comes first, then x.
            UiUtils.storeFloatingPosition(y, x);
        }
    }

  @Override
  public void onAnimationCancel(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }
}
