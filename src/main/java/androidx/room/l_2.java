/*
 * Holds the settings for building a database; every field is final, so the values cannot change
 * after construction. The constructor copies most arguments into fields, always sets l to false,
 * and sets f and g to empty lists. a uses m and n to answer for a pair of versions.
 */
package androidx.room;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Room がデータベースを作成するために使用する設定。
 */
public final class l_2 {

  public final g1.d_2.c_2 a;

  /**
   * Room がビルドするデータベースのコンテキスト。
   */
  public final Context b;

  /**
   * Room がビルドするデータベースの名前。
   */
  public final String c;

  public final RoomDatabase.c_2 d;

  public final Executor j;

  public final Executor k;

  public final boolean l;

  public final boolean m;

  public final boolean n;

  @SuppressLint("LambdaLast")
  public l_2(
          Context context,
          String name,
          g1.d_2.c_2 openHelperFactory,
          RoomDatabase.c_2 migrationContainer,
          ArrayList callbacks,
          boolean allowMainThreadQueries,
          RoomDatabase.JournalMode journalMode,
          Executor queryExecutor,
          Executor transactionExecutor,
          boolean allowDestructiveMigrations,
          boolean copyFromAssetPath) {
    this.a = openHelperFactory;
    this.b = context;
    this.c = name;
    this.d = migrationContainer;
    // The callbacks list is kept by reference, not copied, so later changes the caller makes to it
    // are visible here.
    this.e = callbacks;
    this.h = allowMainThreadQueries;
    this.i = journalMode;
    this.j = queryExecutor;
    this.k = transactionExecutor;
    // The constructor arguments are not used here, so l is false for every instance.
    this.l = false;
    this.m = allowDestructiveMigrations;
    this.n = copyFromAssetPath;
    // Collections.emptyList gives a shared empty list that cannot be modified, so code must not
    // try to add to f or g.
    this.f = Collections.emptyList();
    this.g = Collections.emptyList();
  }

  /**
   * Room が提供するコールバック。
   */
  public final List<RoomDatabase.b_2> e;

  public final boolean h;

  /**
   * デバイス上で使用するデータベースの journal mode 。
   */
  public final RoomDatabase.JournalMode i;

  public final List<Object> f;

  public final List<c1.a_2> g;

  /**
   * fromVersion が toVersion より大きく n が true なら false、それ以外は m を返す。
   */
  public final boolean a(int fromVersion, int toVersion) {
    // With n true, going from version 3 to 2 sets this flag and the method returns false; going
    // from 2 to 3, or with n false, leaves the answer to m.
    final boolean migrationNotRequired = n && fromVersion > toVersion;

    return !migrationNotRequired && m;
  }
}
