/*
 * Runnable that asks LiveChatRuntime's application manager to refresh the launcher over that
 * manager's current activity.
 */
package app.chat.util;

import com.zoho.livechat.android.operation.SalesIQApplicationManager;

public final class ManagerRefreshTask implements Runnable {
	
	@Override
	public final void run() {
		SalesIQApplicationManager manager = com.zoho.livechat.android.LiveChatRuntime.applicationManager;
		manager.refreshLauncherOver(manager.activity);
	}
	
}
