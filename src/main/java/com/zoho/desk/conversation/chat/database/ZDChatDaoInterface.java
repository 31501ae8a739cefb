/*
 * Declares reading label resources as a Flow and writing a list of label resources.
 */
package com.zoho.desk.conversation.chat.database;

import com.zoho.desk.conversation.database.ZDLabelEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface ZDChatDaoInterface {

    Flow<List<ZDLabelEntity>> getResources();
    void updateResource(ArrayList<ZDLabelEntity> resource);
}
