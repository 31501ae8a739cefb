/*
 * Runnable that holds a context and a chat so StringUtils.openFeedback for that chat can be posted
 * to a handler and run later.
 */
package app.chat.util;

import android.content.Context;

import app.chat.ChatSession;

public final class DeliverFeedbackTask implements Runnable {
	
	public final Context context;
	public final ChatSession chat;
	
	public DeliverFeedbackTask(final Context context, final ChatSession chat) {
		this.context = context;
		this.chat = chat;
	}
	
	@Override
	public final void run() {
		StringUtils.openFeedback(context, chat);
	}
	
}
