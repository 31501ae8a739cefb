package androidx.room;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Helper class for creating flowables of a query.
 */
public final class RxRoom {

    /**
     * Sentinel value emitted when observing starts and whenever an observed table changes.
     */
    public static final Object NOTHING = new Object();

    /**
     * Creates a {@link Flowable} that emits the query result and re-queries
     * the database whenever the table(s) being observed changes.
     *
     * @param database   The database instance.
     * @param tableNames The list of table names that should be observed by the flowable
     * @param callable   The callable that builds the result of the query.
     * @return A {@link Flowable} which emits the result of the query
     * whenever the table is invalidated.
     */
    public static Flowable<Object> createFlowable(final RoomDatabase database,
                           final String[] tableNames,
                           final Callable callable) {
        // Subscription, observation and queries all run on the database's query executor, not the
        // caller's thread.
        final Executor queryExecutor = database.getQueryExecutor();
        Scheduler scheduler = Schedulers.from(queryExecutor);
        Maybe<Object> mapper = Maybe.fromCallable(callable);
        TableChangeSource source = new TableChangeSource(database, tableNames);
        // LATEST keeps only the newest pending signal, so a burst of changes collapses into one
        // requery.
        BackpressureStrategy strategy = BackpressureStrategy.LATEST;
        Flowable<Object> observed = Flowable.create(source, strategy).subscribeOn(scheduler)
                .unsubscribeOn(scheduler).observeOn(scheduler);
        // Each sentinel is mapped to the same mapper, which runs the callable again.
        QueryMapper resultProvider = new QueryMapper(mapper);
        return observed.flatMapMaybe(resultProvider);
    }
}
