package androidx.room;

public final class n0_2 implements le.c_2 {
  public final he.e_2 a;

  public n0_2(qe.c_2 value) {
    this.a = value;
  }

  @Override
  public final Object apply(Object obj) throws Exception {
    // The input is ignored, so every item maps to the same source a.
    return this.a;
  }
}
