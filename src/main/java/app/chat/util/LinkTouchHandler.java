/*
 * Movement method for text views that finds the clickable span under each touch, tints it while
 * pressed, and opens its link on release or copies it after a long press. onTouchEvent runs a
 * small state machine. DOWN records the span and schedules a LongPressAction. MOVE updates the
 * highlight or cancels the pending long press. UP fires the click, and CANCEL resets. LinkTarget
 * supplies the link text. The per-gesture fields live in one shared instance, so every widget
 * using it shares them.
 */
package app.chat.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;


import com.zoho.livechat.android.R;

import java.util.concurrent.ThreadPoolExecutor;

public final class LinkTouchHandler extends LinkMovementMethod {
	
	public interface HighlightListener { }
	public interface ClickDispatchListener { }
	
	public static LinkTouchHandler instance;
	
	public final RectF bounds = new RectF();
	/**
	 * This holds the hash of the last widget touched. When a different widget is touched, its
	 * auto-link mask is cleared once, so text set on it later is not auto-linked by the TextView
	 * itself.
	 */
	public int lastHashCode;
	
	/**
	 * True while highlightSpan's background span is on the text. It stops highlightSpan and
	 * clearHighlight from adding or removing twice.
	 */
	public boolean spanHighlighted;
	/**
	 * This is the span under the finger at DOWN. A click fires only if UP lands on this same span.
	 */
	public ClickableSpan pressedSpan;
	public LongPressAction longPressTask;
	/**
	 * LongPressAction sets this so the UP that follows does not also click. It is reset on UP and
	 * CANCEL.
	 */
	public boolean longPressFired;
	
	/**
	 * Only checked for null. When it is set, a tap opens target.url through StringUtils.openUrl
	 * instead of calling the span's onClick.
	 */
	public HighlightListener clickListener;
	/**
	 * Only checked for null. When it is set, DOWN on a link schedules a long press. When it is
	 * null, no long press is ever scheduled.
	 */
	public ClickDispatchListener longPressListener;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static LinkTouchHandler getInstance() {
		if(instance == null) instance = new LinkTouchHandler();
		return instance;
	}
	
	@Override
	public final boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
		if(this.lastHashCode != widget.hashCode()) {
			this.lastHashCode = widget.hashCode();
			widget.setAutoLinkMask(0);
		}

		// These steps turn view coordinates into layout coordinates by removing padding and adding
		// scroll. For example, x 120 with left padding 20 and scrollX 0 becomes 100.
		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);

		// getOffsetForHorizontal returns the nearest offset even past a line's end, so the point
		// is also checked against the line's drawn bounds. A tap in the blank space right of a
		// short line therefore finds no span.
		RectF bounds = this.bounds;
		bounds.left = layout.getLineLeft(line);
		bounds.top = layout.getLineTop(line);
		bounds.right = bounds.left + layout.getLineWidth(line);
		bounds.bottom = layout.getLineBottom(line);

		ClickableSpan touchedSpan = null;

		if(bounds.contains(x, y)) {
			// All spans touching the offset are fetched, and the first clickable one wins.
			Object[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
			for(Object span : spans) {
				if(span instanceof ClickableSpan) {
					touchedSpan = (ClickableSpan) span;
					break;
				}
			}
		}

		// Only DOWN chooses the pressed span; later events compare against it.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			this.pressedSpan = touchedSpan;
		}

		ClickableSpan activeSpan = this.pressedSpan;
		// isOwner is the return value for DOWN, MOVE and UP, so the view consumes the gesture only
		// when it began on a link.
		boolean isOwner = activeSpan != null;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(touchedSpan != null) highlightSpan(widget, touchedSpan, buffer);
				// The callback captures the widget and span as they are at DOWN. The action runs
				// after the system long-press timeout unless MOVE, UP or CANCEL removes it first.
				if(isOwner && longPressListener != null) {
					final LongPressCallback callback = new LongPressCallback(this, widget, touchedSpan);
					longPressTask = new LongPressAction();
					longPressTask.callback = callback;
					widget.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
				}
				return isOwner;

			case MotionEvent.ACTION_MOVE:
				// Moving onto a different span, or off all spans, cancels the pending long press,
				// but the gesture stays owned.
				if((touchedSpan != this.pressedSpan) && this.longPressTask != null) {
					widget.removeCallbacks(this.longPressTask);
					this.longPressTask = null;
				}
				// Once a long press has fired, the highlight stays cleared. Otherwise, empty space
				// clears it and a span keeps or sets it; highlightSpan ignores a second span while
				// one is already lit.
				if(!this.longPressFired) {
					if(touchedSpan != null) highlightSpan(widget, touchedSpan, buffer);
					else clearHighlight(widget);
				}
				return isOwner;

			// CANCEL resets all per-gesture state and always returns false.
			case MotionEvent.ACTION_CANCEL:
				this.longPressFired = false;
				this.pressedSpan = null;
				clearHighlight(widget);
				if(this.longPressTask != null) {
					widget.removeCallbacks(this.longPressTask);
					this.longPressTask = null;
				}
				return false;

			case MotionEvent.ACTION_UP:
				// A tap clicks only when no long press fired and UP lands on the span pressed at
				// DOWN. Pressing one link and releasing over another does nothing.
				if(!this.longPressFired && isOwner && touchedSpan == activeSpan) {
					LinkTarget target = LinkTarget.create(widget, touchedSpan);
					boolean handled = clickListener != null;
					if(handled) StringUtils.openUrl(widget.getContext(), target.url);
					if(!handled) target.span.onClick(widget);
				}
				// Per-gesture state is reset after every UP, whether or not a click fired.
				this.longPressFired = false;
				this.pressedSpan = null;
				clearHighlight(widget);
				if(this.longPressTask != null) {
					widget.removeCallbacks(this.longPressTask);
					this.longPressTask = null;
				}
				return isOwner;
		}

		return false;
	}

	public final void highlightSpan(final TextView widget, final ClickableSpan span, final Spannable buffer) {

		// Only one highlight exists at a time. The added span is kept in the widget's tag under
		// R.string.tag_key so clearHighlight, which has only the widget, can find and remove it.
		if(this.spanHighlighted) return;

		this.spanHighlighted = true;

		int start = buffer.getSpanStart(span);
		int end = buffer.getSpanEnd(span);

		int linkColor = widget.getLinkTextColors().getDefaultColor();
		// The tint is the widget's default link color passed through ThemeColors.withAlpha with
		// 40.
		int highlightColor = ThemeColors.withAlpha(linkColor, 40);
		BackgroundColorSpan bgSpan = new BackgroundColorSpan(highlightColor);

		buffer.setSpan(bgSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		widget.setTag(R.string.tag_key, bgSpan);
		Selection.setSelection(buffer, start, end);
	}
	public final void clearHighlight(final TextView widget) {
		if(!this.spanHighlighted) return;
		this.spanHighlighted = false;
		// The cast relies on the widget holding Spannable text, which a TextView does once a
		// movement method is set.
		Spannable buffer = (Spannable) widget.getText();
		buffer.removeSpan((BackgroundColorSpan) widget.getTag(R.string.tag_key));
		Selection.removeSelection(buffer);
	}
	
	/**
	 * Clickable span that carries an explicit url and whose own onClick does nothing. LinkTarget
	 * reads that url, so taps and long presses act on it only through the listener paths.
	 */
	public static class PlainUrlSpan extends ClickableSpan {
		
		public final String url;
		
		public PlainUrlSpan(final String url) {
			this.url = url;
		}
		
		@Override
		public void onClick(View view) {

		}
	}
	public static final class LinkTarget {
		
		public final ClickableSpan span;
		public final String url;
		
		public LinkTarget(final ClickableSpan span, final String url) {
			this.span = span;
			this.url = url;
		}
		
		/**
		 * For a URLSpan this returns its URL, and for a PlainUrlSpan its url. For any other span
		 * it returns the text the span covers, so a span over 'example.com' at 5..16 yields that
		 * text. A span no longer attached (start -1) gives an empty string.
		 */
		public static LinkTarget create(final TextView widget, final ClickableSpan span) {
			Spanned buffer = (Spanned) widget.getText();
			String url;
			if (span instanceof URLSpan) {
				url = ((URLSpan) span).getURL();
			} else if (span instanceof PlainUrlSpan) {
				url = ((PlainUrlSpan) span).url;
			} else {
				int start = buffer.getSpanStart(span);
				int end = buffer.getSpanEnd(span);
				if (start >= 0 && end >= 0 && start < buffer.length() && end <= buffer.length()) {
					url = buffer.subSequence(start, end).toString();
				} else {
					url = "";
				}
			}
			return new LinkTarget(span, url);
		}
		
	}
	/**
	 * Captures the handler, widget and span at DOWN so LongPressAction can act on them later.
	 */
	private static class LongPressCallback implements LongPressAction.Callback {
		
		private final TextView view;
		private final ClickableSpan span;
		private final LinkTouchHandler handler;
		
		private LongPressCallback(final LinkTouchHandler handler, final TextView view, final ClickableSpan span) {
			this.handler = handler;
			this.view = view;
			this.span = span;
		}
		
	}
	/**
	 * Posted at DOWN and run on the widget's handler after the long-press timeout.
	 */
	public static final class LongPressAction implements Runnable {
		
		public Callback callback;
		
		@Override
		public final void run() {
			LongPressCallback callback = (LongPressCallback) this.callback;
			LinkTouchHandler handler = callback.handler;
			// The press is marked as consumed first so the following UP skips the click; then the
			// highlight is cleared.
			handler.longPressFired = true;

			TextView widget = callback.view;
			widget.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			handler.clearHighlight(widget);

			LinkTarget target = LinkTarget.create(widget, callback.span);
			// With a listener set, the link is copied to the clipboard. Without one, the span's
			// own onClick runs instead.
			boolean handled = handler.longPressListener != null;

			if(handled) {
				String value = target.url;
				String identifier = value;
				
				String EMAIL_PREFIX = "mailto:";
				String PHONE_PREFIX = "tel:";
				
				// mailto: and tel: prefixes are stripped before copying, so 'tel:12345' copies
				// '12345'. String.replace removes every occurrence of the prefix, not only the
				// leading one.
				if(value.startsWith(EMAIL_PREFIX)) {
					identifier = value.replace(EMAIL_PREFIX, "");
				}
				else if(value.startsWith(PHONE_PREFIX)) {
					identifier = value.replace(PHONE_PREFIX, "");
				}
				// Nothing is copied, and no toast shows, when the stripped value is empty, as with
				// a bare 'mailto:'.
				if (!identifier.isEmpty()) {
					ThreadPoolExecutor executor = StringUtils.executor;
					Context ctx = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context;
					Context app = ctx.getApplicationContext();
					ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("", identifier);
					// The clip gets an empty label, and a short toast on the application context
					// confirms the copy.
					cm.setPrimaryClip(clip);
					Toast.makeText(app, R.string.livechat_messages_action_copy_success, Toast.LENGTH_SHORT).show();
				}
			}
			if(!handled) target.span.onClick(widget);
		}
		
		public interface Callback { }
		
	}
	
}
