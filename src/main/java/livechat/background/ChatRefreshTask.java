/*
 * Refreshes the launcher through the application manager only when UiUtils.needsRefresh is set.
 */
package livechat.background;

import chat.sync.UiUtils;

public final class ChatRefreshTask implements Runnable {
	@Override
	public void run() {
		if (UiUtils.needsRefresh) {
			com.zoho.livechat.android.LiveChatRuntime.applicationManager.refreshLauncher();
		}
	}
}
