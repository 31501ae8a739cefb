/*
 * Turns table changes into an RxJava Flowable. Each subscription registers a TableChangeObserver
 * for the given tables with the database's invalidation tracker and ties its removal to the
 * emitter's disposal. It then emits RxRoom.NOTHING once, so the query in RxRoom runs at the start
 * as well as after each change.
 */
package androidx.room;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposables;


public final class TableChangeSource implements FlowableOnSubscribe<Object> {
  public final String[] tableNames;
  public final RoomDatabase database;

  public TableChangeSource(RoomDatabase database, String[] tableNames) {
    this.tableNames = tableNames;
    this.database = database;
  }

  @Override
  public final void subscribe(FlowableEmitter<Object> emitter) throws Exception {
    final TableChangeObserver observer = new TableChangeObserver(tableNames, emitter);
    if (!emitter.isCancelled()) {
      database.getInvalidationTracker().addObserver(observer);
      final ObserverRemover remover = new ObserverRemover(this, observer);
      // Installs the remover on the emitter; it runs at once if the emitter is already disposed.
      emitter.setDisposable(Disposables.fromAction(remover));
    }
    // Checked again because the subscriber may cancel during registration, and a cancelled emitter
    // must not receive the first value.
    if (!emitter.isCancelled()) {
      emitter.onNext(RxRoom.NOTHING);
    }
  }
}
