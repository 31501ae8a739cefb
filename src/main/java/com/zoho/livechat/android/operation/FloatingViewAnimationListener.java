package com.zoho.livechat.android.operation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public final class FloatingViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {

  public final SalesIQApplicationManager manager;
  public final View view;

  public FloatingViewAnimationListener(SalesIQApplicationManager manager, FrameLayout floatingView) {
    this.manager = manager;
    this.view = floatingView;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // The view must be attached through WindowManager, or this cast fails.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
    // The animator must have an Integer property named "x". Only x moves; y is left as is.
    params.x = (Integer) animation.getAnimatedValue("x");
    manager.windowManager.updateViewLayout(view, params);
  }
}
