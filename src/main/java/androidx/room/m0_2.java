package androidx.room;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposables;


public final class m0_2 implements FlowableOnSubscribe<Object> {
  public final String[] a;
  public final RoomDatabase b;

  public m0_2(RoomDatabase database, String[] tableNames) {
    this.a = tableNames;
    this.b = database;
  }

  @Override
  public final void subscribe(FlowableEmitter<Object> emitter) throws Exception {
    final k0_2 observer = new k0_2(a, emitter);
    // The observer is only registered while the emitter is live.
    if (!emitter.isCancelled()) {
      b.getInvalidationTracker().addObserver(observer);
      final l0_2 remover = new l0_2(this, observer);
      // Installs the remover on the emitter; it runs at once if the emitter is already disposed.
      emitter.setDisposable(Disposables.fromAction(remover));
    }
    // Emits the sentinel once on subscription so a first result is produced without a table
    // change.
    if (!emitter.isCancelled()) {
      emitter.onNext(o0_2.a);
    }
  }
}
