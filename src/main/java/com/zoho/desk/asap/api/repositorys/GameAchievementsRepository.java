/*
 * Repository subclass that passes its Context up and adds only a static instance field.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public final class GameAchievementsRepository extends DeskBaseAPIRepository {
    public static GameAchievementsRepository instance;

    public GameAchievementsRepository(Context ctx) {
        super(ctx);
    }
}
