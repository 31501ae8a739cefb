/*
 * Builds one HandlerScheduler on the main Looper when the class loads, and exposes it as
 * mainScheduler.
 */
package rx.android;

import io.reactivex.internal.util.ExceptionHelper;

import android.os.Handler;
import android.os.Looper;

public final class AndroidSchedulers {
    public static final HandlerScheduler mainScheduler;

    static {
        HandlerScheduler scheduler;
        try {
            // A null instance is turned into a NullPointerException, and any failure is rethrown
            // through ExceptionHelper.wrapOrThrow.
            scheduler = MainHolder.instance;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
        mainScheduler = scheduler;
    }

    public static final class MainHolder {
        public static final HandlerScheduler instance = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
