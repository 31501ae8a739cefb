package androidx.room;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;

public final class QueryMapper implements Function<Object, Maybe<Object>> {
  public final Maybe<Object> query;

  public QueryMapper(Maybe<Object> value) {
    this.query = value;
  }

  @Override
  public final Maybe<Object> apply(Object obj) throws Exception {
    // The input is ignored, so every item maps to the same query.
    return this.query;
  }
}
