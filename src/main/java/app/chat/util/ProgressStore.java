/*
 * Static maps keyed by chat id. progressByChat holds playback progress written by
 * PlaybackProgressTimer, and listeners holds the callbacks ProgressUpdater notifies.
 */
package app.chat.util;

import java.util.Hashtable;

public final class ProgressStore {
	
	public static final Hashtable<String, ProgressListener> listeners = new Hashtable<>();
	public static final Hashtable<String, Integer> progressByChat = new Hashtable<>();
	
	public static int getProgress(final String chatId) {
		// Ids with no stored progress read as 0.
		return progressByChat.containsKey(chatId) ? progressByChat.get(chatId) : 0;
	}
	
	public interface ProgressListener {
		void onUpdate(final int value, final boolean finished);
	}
	
}
