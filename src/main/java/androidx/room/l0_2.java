package androidx.room;

public final class l0_2 implements le.a_2 {
  public final m0_2 b;
  public final s_2.c_2 a;

  public l0_2(m0_2 owner, k0_2 observer) {
    this.b = owner;
    this.a = observer;
  }

  @Override public final void run() throws Exception {
    // Unregisters the observer that m0_2 registered for this emitter.
    b.b.getInvalidationTracker().c(a);
  }
}
