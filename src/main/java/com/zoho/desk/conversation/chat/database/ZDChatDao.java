/*
 * An abstract base that declares the two label resource methods of ZDChatDaoInterface again as
 * abstract, so a subclass must supply both.
 */
package com.zoho.desk.conversation.chat.database;

import com.zoho.desk.conversation.database.ZDLabelEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public abstract class ZDChatDao implements ZDChatDaoInterface{

    @Override
    public abstract Flow<List<ZDLabelEntity>> getResources();
    @Override
    public abstract void updateResource (ArrayList<ZDLabelEntity> resource) ;
}
