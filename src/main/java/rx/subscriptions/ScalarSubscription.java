/*
 * Delivers one stored value to a single Subscriber, either pushed through request or pulled
 * through the fusion methods. All coordination uses the inherited AtomicInteger. In push mode, 0
 * is idle, 1 is a waiting value, 2 is requested without a value, and 3 is emitting or done. Fused
 * mode moves to 8, then to 16 when poll may yield, then to 32 after poll or clear.
 */
package rx.subscriptions;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import reactive.Subscriber;

/**
 * Represents a Subscription that directly emits a scalar value to a Subscriber.
 *
 * @param <T> the value type
 */
public class ScalarSubscription<T> extends AbstractQueueSubscription<T> {


    /**
     * Nulled at the moment it is handed out by request, poll or clear, so a stored value goes out
     * once.
     */
    public T value;

    public final Subscriber<? super T> subscriber;


    public ScalarSubscription(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }


    @Override
    public final int requestFusion() {
        lazySet(8);
        return 2;
    }

    @Override
    public final boolean isEmpty() {
        // Empty in every state except 16, including 32 after the value was taken.
        return get() != 16;
    }

    @Override
    public final T poll() {
        if (get() == 16) {
            lazySet(32);
            final T value = this.value;
            this.value = null;
            return value;
        }
        return null;
    }

    @Override
    public final void clear() {
        lazySet(32);
        value = null;
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            // Emits the value once both the value and a request are present
            do {
                int state = get();
                // Any state other than 0 or 1 ends the call, so states 2, 3 and 8 leave request
                // with nothing to do.
                if ((state & ~1) != 0) {
                    return;
                }
                if (state == 1) {
                    // The CAS lets only one caller emit. For example, request(1) in state 1 moves
                    // to 3, calls onNext(v), then onComplete unless the state became 4 during
                    // onNext.
                    if (compareAndSet(1, 3)) {
                        T v = value;
                        if (v != null) {
                            value = null;
                            final Subscriber<? super T> s = subscriber;
                            s.onNext(v);
                            if (get() != 4) {
                                s.onComplete();
                            }
                        }
                    }
                    return;
                }
            } while (!compareAndSet(0, 2));
        }
    }


}
