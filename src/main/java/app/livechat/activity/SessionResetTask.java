/*
 * Runnable that calls refreshLauncher on the runtime's shared application manager when run.
 */
package app.livechat.activity;

public final class SessionResetTask implements Runnable {
    @Override
    public final void run() {
        com.zoho.livechat.android.LiveChatRuntime.applicationManager.refreshLauncher();
    }
}
