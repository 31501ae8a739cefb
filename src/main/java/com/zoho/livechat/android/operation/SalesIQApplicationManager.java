package com.zoho.livechat.android.operation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The chat SDK's application manager: the application context, a main-thread handler and the
 * activity in front, tracked through the activity lifecycle. It refreshes the floating launcher
 * when one is attached.
 */
public final class SalesIQApplicationManager implements Application.ActivityLifecycleCallbacks {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;
    /** The activity in front, or null. */
    public Activity activity;
    /** The conversation list is to be fetched from the server again. */
    public boolean pendingSync;
    /** Set while the visitor leaves the chat to take a screenshot. */
    public boolean screenshotMode;

    // The floating launcher, when one is attached to the window.
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public int screenWidth;
    public int screenHeight;
    public ImageView launcherIcon;
    public TextView launcherBadge;
    public boolean iconVisible;

    public SalesIQApplicationManager(Application application) {
        this.context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /** Refreshes the launcher's icon and unread badge. */
    public void refreshLauncher() {
        if (launcherIcon != null && launcherBadge != null && activity != null) {
            new IconRefreshThread(this, launcherIcon, launcherBadge).start();
        }
    }

    public void setPendingSync(boolean pending) {
        pendingSync = pending;
    }

    public void setScreenshotMode(boolean screenshot) {
        screenshotMode = screenshot;
    }

    /** Refreshes what the SDK shows over the given activity. */
    public void refreshLauncherOver(Activity activity) {
        if (activity != null && activity == this.activity) refreshLauncher();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) this.activity = null;
    }
}
