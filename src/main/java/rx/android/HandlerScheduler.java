/*
 * Runs Runnables on the thread of an Android Handler. Each task is wrapped in a HandlerRunnable
 * and sent as a Message whose callback is that wrapper, so it runs when the Handler's Looper
 * reaches it. The scheduler's own c posts directly. a() hands out HandlerWorkers, which tag their
 * messages with themselves so that the worker's b() can drop all of its pending tasks at once. The
 * returned HandlerRunnable lets one task be withdrawn through its own b().
 */
package rx.android;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import he.i_2;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;

import je.c_2;

import we.a_2;

public final class HandlerScheduler extends i_2 {
    public final Handler handler;
    /**
     * The constructor fixes this to false and passes it to each worker. When it is true, messages
     * are marked asynchronous, which Android lets pass a Looper sync barrier.
     */
    public final boolean async;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
        this.async = false;
    }

    @Override
    public final i_2.b_2 a() {
        // Each call returns a new worker on the same handler. Removal keys on the worker tag, so
        // disposing one worker leaves tasks from others in place.
        return new HandlerWorker(handler, async);
    }


    public static final class HandlerWorker extends i_2.b_2 {
        public final Handler handler;
        public final boolean async;

        /**
         * This is volatile so that b() on another thread is seen by the next c.
         */
        public volatile boolean disposed;

        public HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        @SuppressLint({"NewApi"})
        public final c_2 c(Runnable run, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            } else if (unit == null) {
                throw new NullPointerException("unit == null");
            } else if (disposed) {
                // Once the worker is disposed, nothing is sent, and the caller gets
                // EmptyDisposable.INSTANCE.
                return EmptyDisposable.INSTANCE;
            } else {
                HandlerRunnable runnable = new HandlerRunnable(handler, run);
                Message message = Message.obtain(handler, runnable);
                // tag the message so that disposing the worker removes it
                message.obj = this;

                if (async) {
                    message.setAsynchronous(true);
                }

                // unit.toMillis(0L) is 0 for any unit, so the message is queued with no delay
                // behind those already waiting.
                handler.sendMessageDelayed(message, unit.toMillis(0L));

                // The second check covers b() running on another thread between the first check
                // and the send. Removing the callback withdraws the message that was just queued.
                if (disposed) {
                    handler.removeCallbacks(runnable);
                    return EmptyDisposable.INSTANCE;
                }

                return runnable;
            }
        }

        @Override
        public final void b() {
            disposed = true;
            // This removes every pending callback and message whose obj is this worker, which
            // covers each task tagged in c.
            handler.removeCallbacksAndMessages(this);
        }
    }

    public static final class HandlerRunnable implements Runnable, c_2 {
        public final Handler handler;
        public final Runnable runnable;

        public HandlerRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public final void run() {
            try {
                // Throwables from the task are caught and passed to a_2.b, so they do not escape
                // the Handler's dispatch.
                this.runnable.run();
            } catch (Throwable e) {
                a_2.b(e);
            }

        }

        @Override
        public final void b() {
            // This drops only messages still pending whose callback is this wrapper. After the
            // task has run, it has no effect.
            this.handler.removeCallbacks(this);
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public final c_2 c(Runnable run, TimeUnit unit) {
        // Unlike the worker's c, this sets no tag and checks no disposed flag, so only the
        // returned HandlerRunnable's b() can cancel the task.
        if (run == null) {
            throw new NullPointerException("run == null");
        } else if (unit == null) {
            throw new NullPointerException("unit == null");
        } else {
            HandlerRunnable runnable = new HandlerRunnable(handler, run);
            Message message = Message.obtain(handler, runnable);

            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(0L));
            return runnable;
        }
    }
}
