/*
 * Records the online flag from a presence fetch in SdkState.lastResult, but only when it differs
 * from the stored value or none is stored yet. An exception while reading or writing that state
 * ends the run without rethrowing.
 */
package app.chat.network;

import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import com.zoho.livechat.android.operation.SalesIQApplicationManager;

import java.util.concurrent.ThreadPoolExecutor;

public final class StatusUpdater implements Runnable {
	
	public final boolean enabled;
	
	public StatusUpdater(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public final void run() {
		Boolean lastResult;
		try {
			lastResult = SdkState.lastResult;
		} catch (Exception e) {
			ThreadPoolExecutor executor = StringUtils.executor;
			boolean debugLogging = SdkState.debugLogging;
			return;
		}
		boolean result = enabled;
		try {
			// A null lastResult means no flag is recorded yet; the comparison unboxes lastResult
			// only after that null check has passed.
			if (lastResult == null || result != lastResult) {
				ThreadPoolExecutor executor = StringUtils.executor;
				SalesIQApplicationManager manager = com.zoho.livechat.android.LiveChatRuntime.applicationManager;
				SdkState.lastResult = result;
			}
		} catch (Exception e) {
			ThreadPoolExecutor executor = StringUtils.executor;
			boolean debugLogging = SdkState.debugLogging;
		}
	}
	
}
