/*
 * Runnable that asks the runtime's application manager to refresh the launcher.
 */
package chat.ui;

public final class ChatInitRunnable implements Runnable {
    @Override
    public void run() {
        com.zoho.livechat.android.LiveChatRuntime.applicationManager.refreshLauncher();
    }

}
