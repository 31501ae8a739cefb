package androidx.room;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class m0_2 implements he.c_2<Object> {
  public final String[] a;
  public final RoomDatabase b;

  public m0_2(RoomDatabase database, String[] tableNames) {
    this.a = tableNames;
    this.b = database;
  }

  public final void a(pe.b_2.b_3 emitter) throws Exception {
    final k0_2 observer = new k0_2(a, emitter);
    // The observer is only registered while the emitter is live.
    if (!emitter.d()) {
      b.getInvalidationTracker().a(observer);
      final l0_2 remover = new l0_2(this, observer);
      final je.d_2<le.a_2> disposable = new je.a_2(remover);
      // Installs the remover on the emitter and disposes the one it replaces;
      // disposes the remover at once if the emitter is already disposed.
      while (true) {
        final AtomicReference ref = emitter.b;
        final je.c_2 previous = (je.c_2) ref.get();
        if (previous == DisposableHelper.DISPOSED) {
          disposable.b();
          break;
        }
        if (ref.compareAndSet(previous, disposable)) {
          if (previous != null) {
            previous.b();
          }
          break;
        }
      }
    }
    // Emits the sentinel once on subscription so a first result is produced without a table
    // change.
    if (!emitter.d()) {
      emitter.c(o0_2.a);
    }
  }
}
