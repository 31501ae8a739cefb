package androidx.room;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;

public final class n0_2 implements Function<Object, Maybe<Object>> {
  public final Maybe<Object> a;

  public n0_2(Maybe<Object> value) {
    this.a = value;
  }

  @Override
  public final Maybe<Object> apply(Object obj) throws Exception {
    // The input is ignored, so every item maps to the same source a.
    return this.a;
  }
}
