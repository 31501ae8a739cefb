/*
 * Timer task that AudioPlayer's progress timer runs every second. Each run adds 1000 to the
 * playing chat's stored progress, or resets it to 0 and releases the player once playback has
 * stopped. Every run then posts a ProgressUpdater to the main thread.
 */
package app.chat.util;

import android.media.MediaPlayer;

import java.util.Hashtable;
import java.util.TimerTask;

public final class PlaybackProgressTimer extends TimerTask {
	
	@Override
	public final void run() {
		MediaPlayer player = AudioPlayer.player;
		String currentChatId = AudioPlayer.currentChatId;
		if(player == null || !player.isPlaying()) {
			if(currentChatId != null) {
				ProgressStore.progressByChat.put(currentChatId, 0);
			} else {
				Hashtable<String, ProgressStore.ProgressListener> listeners = ProgressStore.listeners;
			}
			AudioPlayer.release();
		} else {
			int newProgress = ProgressStore.getProgress(currentChatId) + 1000;
			if(currentChatId != null) {
				ProgressStore.progressByChat.put(currentChatId, newProgress);
			}
		}
		AudioPlayer.mainHandler.post(new ProgressUpdater());
	}
	
}
