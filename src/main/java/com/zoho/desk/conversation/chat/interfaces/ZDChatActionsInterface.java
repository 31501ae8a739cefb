package com.zoho.desk.conversation.chat.interfaces;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.conversation.chat.NewChatModel;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callbacks from the chat screen to the host app. They cover custom rows, user actions and
 * on-demand data loading.
 */
public interface ZDChatActionsInterface {

    /**
     * This Method can be used to create your own view
     *
     * @param parent parent is the parent of the view to be created, to find what view want to create
     * @param viewType view to be created is identified by this viewuType
     * @return View to be added on Chat
     */
    RecyclerView.ViewHolder getCustomHolder(@NonNull ViewGroup parent, int viewType, ZDChatActionsInterface chatActionsInterface);

    /**
     * This is to get listen to the actions that are triggered on the view.
     *
     * @param message the message on which the action is triggered
     * @param loadFromUrl the url used for the action
     * @param data data to perform the action
     * */
    void onAction(Message message, String loadFromUrl, HashMap<String, Object> data);

    /**
     * This is to get listen to the actions that are triggered on the view.
     *
     * @param op operation created to action on the view, this can be an operation defined by url or by your app.
     * @param messageId the id of the message containing the view
     * @param layoutId on the message, only if layout is a part of collection, in case of onction on message the value will be empty.
     * @param data data to perform the action, when operation is of form url the value contains the param to be send for the url
     * */
     void onAction(String op, String messageId, String layoutId, HashMap<String,Object> data);

    /**
     * This Method can be used to bind the content to the view created using getCustomHolder
     *
     * @param holder holder is the viewHolder returned by getCustomHolder
     * @param position position is the position of the element on that holder bound
     * @param NewChatModel NewChatModel is the NewChatModel which holds informtion of the view.
     * @param layout layout is the layout information containing the data to be bound.
     *
     * */
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, NewChatModel NewChatModel, Layout layout, ChatLayout chatLayout);

    /**
     * This Method can be used to bind payload (for partial or granular content update
     *
     * @param holder holder is the viewHolder returned by getCustomHolder
     * @param position position is the position of the element on that holder bound
     * @param payloads the payload to update the element on the view. Create a custom payload and send it by notifyItemChanged
     * @param NewChatModel NewChatModel is the NewChatModel which holds informtion of the view.
     * @param layout layout is the layout information containing the data to be bound.
     *
     * */
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads, NewChatModel NewChatModel, Layout layout, ChatLayout chatLayout);

    /**
     * To fetch data for the view; the result is passed back through apiFetchCallback.
     *
     * @param op operation created to action on the view, this can be an operation defined by url or by your app.
     * @param messageId the id of the message containing the view
     * @param layoutId on the message, only if layout is a part of collection, in case of onction on message the value will be empty
     * @param data data to perform the action, when operation is of form url the value contains the param to be send for the url
     * @param apiFetchCallback Callback through which the fetched data is sent back
     * */
    void onDataFetch(String op, String messageId, String layoutId, HashMap<String,Object> data, Function1<? super HashMap<String, Object>, Unit> apiFetchCallback);

}
