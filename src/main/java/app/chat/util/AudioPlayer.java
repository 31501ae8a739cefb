/*
 * Keeps one shared MediaPlayer for audio clips, the chat id it belongs to and a one-second
 * progress timer, all in static fields. PlayTask creates and drives the player,
 * PlaybackProgressTimer ticks against it, and ProgressUpdater reports to listeners on the main
 * thread.
 */
package app.chat.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.util.Timer;

public final class AudioPlayer {
	
	public static Timer progressTimer;
	public static MediaPlayer player;
	public static String currentChatId;
	public static final Handler mainHandler = new Handler();
	public static PlaybackProgressTimer progressTask;
	public static final Object lock = new Object();
	
	public static void play(final int position, final Uri uri, final String chatId) {
		new PlayTask(position, uri, chatId).start();
	}
	public static void release() {
		if(player != null) {
			stopProgressTimer();
			// The field is cleared before reset and release, so code that reads player afterwards,
			// such as isPlaying or the timer task, gets null instead of the released instance.
			MediaPlayer released = player;
			player = null;
			released.reset();
			released.release();
		}
	}
	public static void startProgressTimer() {
		synchronized(lock) {
			progressTimer = new Timer();
			progressTask = new PlaybackProgressTimer();
			progressTimer.schedule(progressTask, 0, 1000);
		}
	}
	public static void stopProgressTimer() {
		synchronized(lock) {
			if(progressTimer != null) {
				progressTimer.cancel();
				progressTimer.purge();
				progressTask.cancel();
				progressTimer = null;
			}
		}
	}
	public static boolean isPlaying(final String chatId) {
		MediaPlayer current = player;
		return chatId.equals(currentChatId) && current != null && current.isPlaying();
	}
	
}
