/*
 * Declares a chat store's operations: observing label entity lists as a Flow, and two updates that
 * take time-zone or label entity lists.
 */
package com.zoho.desk.conversation.chat.database;

import com.zoho.desk.conversation.database.ZDLabelEntity;
import com.zoho.desk.conversation.database.ZDTimeZoneEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface ZDChatInterface {

    Flow<List<ZDLabelEntity>> getResources();

    void updateTimeZone(ArrayList<ZDTimeZoneEntity> timeZoneEntities);

    void updateResource(ArrayList<ZDLabelEntity> resourceList);
}
