package repository

import com.zoho.gc.livechat.database.SessionDao
import com.zoho.gc.livechat.database.ZDGCDatabaseTag
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * The chat's stored sessions (one per bot, flow or app id), as the view models and the SDK read
 * them.
 */
class ChatRepository(val sessionDao: SessionDao) : ZDGCDatabaseTag {

    val localDataSource: SessionDao
        get() = sessionDao

    /** The stored session of [appId], once; completes empty when there is none. */
    fun findSessionByAppId(appId: String): Maybe<ZDGCSessionEntity> = sessionDao.findSessionByAppId(appId)

    /** The stored session of [appId], again each time the sessions change. */
    fun observeSessionByAppId(appId: String): Flowable<ZDGCSessionEntity> = sessionDao.observeSessionByAppId(appId)
}
