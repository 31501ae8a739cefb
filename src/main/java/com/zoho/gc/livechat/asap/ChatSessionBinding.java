/*
 * Immutable pair of a chat view model and a stored session entity. It carries the chat-interface
 * marker so it can be passed wherever that type is expected.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.chatinterface.ChatInterfaceTag;
import com.zoho.gc.livechat.database.ZDGCSessionEntity;

public final class ChatSessionBinding implements ChatInterfaceTag {
    public final ZDGCSessionEntity entity;
    public final ChatViewModel viewModel;

    public ChatSessionBinding(ChatViewModel chatViewModel, ZDGCSessionEntity zDGCSessionEntity) {
        this.viewModel = chatViewModel;
        this.entity = zDGCSessionEntity;
    }
}
