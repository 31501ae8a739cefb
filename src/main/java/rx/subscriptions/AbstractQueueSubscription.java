/*
 * Base for queue subscriptions whose state lives in the inherited AtomicInteger; offer always
 * throws UnsupportedOperationException.
 */
package rx.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;

import queue.QueueSubscription;

public abstract class AbstractQueueSubscription<T> extends AtomicInteger implements QueueSubscription<T> {

    @Override
    public final boolean offer(T __) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
