package com.zoho.livechat.android.listeners;

import model.ActionRecord;

/** Follows the timeout of a client action a card started (ActionTimer). */
public interface LoaderTimerListener {
    void onTick(int secondsLeft);

    void onFinish(ActionRecord record);
}
