/*
 * Turns Room table invalidations into Flowable items: each change to any watched table emits
 * RxRoom.NOTHING as a bare change signal.
 */
package androidx.room;

import io.reactivex.FlowableEmitter;

import java.util.Set;

public final class TableChangeObserver extends InvalidationTracker.Observer {
  public final FlowableEmitter<Object> emitter;

  public TableChangeObserver(String[] tableNames, FlowableEmitter<Object> emitter) {
    super(tableNames);
    this.emitter = emitter;
  }

  @Override
  public final void onInvalidated(Set<String> tables) {
    // Once the subscriber has cancelled, no more signals are emitted.
    if (!emitter.isCancelled()) {
      emitter.onNext(RxRoom.NOTHING);
    }
  }
}
