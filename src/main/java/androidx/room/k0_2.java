package androidx.room;

import io.reactivex.FlowableEmitter;

import java.util.Set;

public final class k0_2 extends InvalidationTracker.Observer {
  public final FlowableEmitter<Object> b;

  public k0_2(String[] tableNames, FlowableEmitter<Object> emitter) {
    super(tableNames);
    this.b = emitter;
  }

  @Override
  public final void onInvalidated(Set<String> tables) {
    // Nothing is emitted after disposal; changes are signalled by the sentinel, not the table
    // names.
    if (!b.isCancelled()) {
      b.onNext(o0_2.a);
    }
  }
}
