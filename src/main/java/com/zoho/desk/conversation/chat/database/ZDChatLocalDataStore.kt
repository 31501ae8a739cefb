/*
 * Serves chat label resources through ZDChatDaoInterface and keeps the time-zone list in memory.
 */
package com.zoho.desk.conversation.chat.database

import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.database.ZDTimeZoneEntity
import kotlinx.coroutines.flow.Flow

class ZDChatLocalDataStore (
    private val dao: ZDChatDaoInterface
) : ZDChatInterface {


    override fun getResources(): Flow<List<ZDLabelEntity>> {
        return dao.getResources()
    }

    override fun updateResource(labels: ArrayList<ZDLabelEntity>) {
        dao.updateResource(labels)
    }

    /**
     * Time zones are not written through the DAO; only each entity's timeZones value is kept, and
     * it replaces ZDResourceUtil.timeZoneList for the whole process.
     */
    override fun updateTimeZone(timeZones: ArrayList<ZDTimeZoneEntity>) {
        com.zoho.desk.conversation.util.ZDResourceUtil.timeZoneList = timeZones.map { it.timeZones }

    }
}
