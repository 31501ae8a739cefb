package androidx.room;

import java.util.Set;

public final class k0_2 extends s_2.c_2 {
  public final he.b_2 b;

  public k0_2(String[] tableNames, pe.b_2.b_3 emitter) {
    super(tableNames);
    this.b = emitter;
  }

  @Override
  public final void a(Set<String> tables) {
    // Nothing is emitted after disposal; changes are signalled by the sentinel, not the table
    // names.
    if (!((pe.b_2.b_3) b).d()) {
      b.c(o0_2.a);
    }
  }
}
