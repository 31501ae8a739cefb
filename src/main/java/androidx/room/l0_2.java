package androidx.room;

import io.reactivex.functions.Action;

public final class l0_2 implements Action {
  public final m0_2 b;
  public final InvalidationTracker.Observer a;

  public l0_2(m0_2 owner, k0_2 observer) {
    this.b = owner;
    this.a = observer;
  }

  @Override public final void run() throws Exception {
    // Unregisters the observer that m0_2 registered for this emitter.
    b.b.getInvalidationTracker().removeObserver(a);
  }
}
