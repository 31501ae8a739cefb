/*
 * Main-thread step posted after each progress tick. It reports the current chat's progress to that
 * chat's listener, with finished set once the player is gone, and then clears currentChatId.
 */
package app.chat.util;

public final class ProgressUpdater implements Runnable {
	
	@Override
	public final void run() {
		ProgressStore.ProgressListener listener = null;
		if(AudioPlayer.currentChatId != null) {
			listener = ProgressStore.listeners.get(AudioPlayer.currentChatId);
		} else {
			AudioPlayer.release();
		}
		if(listener != null) {
			listener.onUpdate(ProgressStore.getProgress(AudioPlayer.currentChatId), AudioPlayer.player == null);
		}
		if(AudioPlayer.player == null) {
			AudioPlayer.currentChatId = null;
		}
	}
	
}
