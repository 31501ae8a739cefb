package androidx.room;

import io.reactivex.BackpressureStrategy;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Helper class for creating flowables of a query.
 */
public final class o0_2 {

    /**
     * Sentinel value emitted when observing starts and whenever an observed table changes.
     */
    public static final Object a = new Object();

    /**
     * Creates a {@link pe.c_2} that emits the query result and re-queries
     * the database whenever the table(s) being observed changes.
     *
     * @param database   The database instance.
     * @param tableNames The list of table names that should be observed by the flowable
     * @param callable   The callable that builds the result of the query.
     * @return A {@link pe.c_2} which emits the result of the query
     * whenever the table is invalidated.
     */
    public static pe.c_2 a(final RoomDatabase database,
                           final String[] tableNames,
                           final Callable callable) {
        // Subscription, observation and queries all run on the database's query executor, not the
        // caller's thread.
        final Executor queryExecutor = database.getQueryExecutor();
        he.i_2 defaultScheduler = xe.a_2.a;
        se.b_2 scheduler = new se.b_2(queryExecutor);
        qe.c_2 mapper = new qe.c_2<>(callable);
        m0_2 source = new m0_2(database, tableNames);
        // LATEST keeps only the newest pending signal, so a burst of changes collapses into one
        // requery.
        BackpressureStrategy strategy = BackpressureStrategy.LATEST;
        int bufferSize = he.a_2.a_5;
        if (strategy == null) {
            throw new NullPointerException("mode is null");
        }
        pe.e_2 subscribed = new pe.b_2<>(source, strategy).e(scheduler);
        pe.d_2 observed = new pe.f_2<>(subscribed, scheduler).a(scheduler);
        // Each sentinel is mapped to the same mapper, which runs the callable again.
        n0_2 resultProvider = new n0_2(mapper);
        o8.a_2.V(Integer.MAX_VALUE, "maxConcurrency");
        return new pe.c_2<>(observed, resultProvider);
    }
}
