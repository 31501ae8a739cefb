package androidx.room;

/**
 * {@link g1.d_2} を提供するためのインタフェース。
 */
public interface m_2 {
  /** {@link g1.d_2} を取得します。*/
  g1.d_2 a();
}
