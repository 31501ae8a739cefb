/*
 * Background thread that carries out one play, seek or pause request for AudioPlayer. It holds the
 * PlayTask class lock, so requests run one at a time. A position of -1 means pause when the chat
 * is already loaded; any other value is a start offset in milliseconds passed to seekTo.
 */
package app.chat.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.concurrent.ThreadPoolExecutor;

public final class PlayTask extends Thread {
	
	public final Uri uri;
	public final int position;
	public final String chatId;
	
	public PlayTask(final int position, final Uri uri, final String chatId) {
		this.chatId = chatId;
		this.position = position;
		this.uri = uri;
	}
	
	@Override
	public final void run() {
		synchronized (PlayTask.class) {
		MediaPlayer player = AudioPlayer.player;
		// When the same chat has a live player, the task only pauses, or seeks and resumes with a
		// fresh progress timer, without reloading. Position 15000 resumes at 15 s.
		if(chatId.equals(AudioPlayer.currentChatId) && player != null) {
			if(position == -1) {
				player.pause();
				AudioPlayer.stopProgressTimer();
			} else {
				player.seekTo(position);
				AudioPlayer.player.start();
				AudioPlayer.stopProgressTimer();
				AudioPlayer.startProgressTimer();
			}
			return;
		}
		
		// Every other case, including a clip from another chat, drops the old player before
		// building a new one.
		AudioPlayer.release();
		
		try{
			AudioPlayer.player = new MediaPlayer();
			AudioPlayer.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AudioPlayer.player.setDataSource(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context, uri);
			// currentChatId is set only once preparation finishes, so until then a request for
			// this chat still takes the load path. A -1 request here starts from 0.
			AudioPlayer.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public final void onPrepared(final MediaPlayer p) {
					p.seekTo(position == -1 ? 0 : position);
					p.start();
					AudioPlayer.currentChatId = chatId;
					AudioPlayer.startProgressTimer();
				}
				
			});
			
			AudioPlayer.player.prepareAsync();
		} catch (Exception e) {
			ThreadPoolExecutor executor = StringUtils.executor;
			boolean debug = SdkState.debugLogging;
			// A failed setup releases the partly built player.
			AudioPlayer.release();
		}
		}
	}
	
}
