/*
 * Blocking deque whose add, offer, put and timed offer all insert at the head. Elements taken from
 * the head therefore come out newest first: adding 1, 2, 3 and then polling yields 3, 2, 1.
 */
package app.chat.util;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public final class PrependDeque<E> extends LinkedBlockingDeque<E> {
	
	@Override
	public final boolean add(final E e) {
		return this.offerFirst(e);
	}
	@Override
	public final boolean offer(final E e) {
		return this.offerFirst(e);
	}
	@Override
	public final void put(final E e) throws InterruptedException {
		this.putFirst(e);
	}
	@Override
	public final boolean offer(final E e, final long timeout, final TimeUnit unit) throws InterruptedException {
		return this.offerFirst(e, timeout, unit);
	}
	
}
