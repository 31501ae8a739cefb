/*
 * Runnable that asks LiveChatRuntime's application manager to refresh the launcher.
 */
package app.chat.util;

public final class AudioStopTask implements Runnable {
	
	@Override
	public final void run() {
		com.zoho.livechat.android.LiveChatRuntime.applicationManager.refreshLauncher();
	}
	
}
