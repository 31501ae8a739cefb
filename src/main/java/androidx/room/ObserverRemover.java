/*
 * Runs as an emitter's disposable action, so disposing a TableChangeSource subscription takes its
 * TableChangeObserver out of the owner database's invalidation tracker and table-change callbacks
 * stop.
 */
package androidx.room;

import io.reactivex.functions.Action;

public final class ObserverRemover implements Action {
  public final TableChangeSource owner;
  public final InvalidationTracker.Observer observer;

  public ObserverRemover(TableChangeSource owner, TableChangeObserver observer) {
    this.owner = owner;
    this.observer = observer;
  }

  @Override public final void run() throws Exception {
    // Unregisters the observer that TableChangeSource registered for this emitter.
    owner.database.getInvalidationTracker().removeObserver(observer);
  }
}
