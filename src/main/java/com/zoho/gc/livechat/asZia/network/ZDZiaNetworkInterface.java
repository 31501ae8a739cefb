package com.zoho.gc.livechat.asZia.network;

import com.zoho.desk.conversation.pojo.resources.ZDResources;
import com.zoho.gc.livechat.pojo.ZDGCSession;

import java.util.HashMap;
import java.util.Hashtable;

import rh.b_2;

import th.f_2;
import th.j_2;
import th.o_2;
import th.u_2;

/**
 * Bot session calls. Every method takes a plain map and a header map, and the two chat calls also
 * take a third map, named param or query.
 */
public interface ZDZiaNetworkInterface {

    @o_2("/api/v1/bots/public/sessions/initiate")
    b_2<ZDGCSession> initiateChat(@u_2 HashMap<String, Object> map, @th.a_2 HashMap<String, Object> param,
            @j_2 HashMap<String, Object> headerMap);

    @o_2("/api/v1/bots/public/sessions/chat")
    b_2<Hashtable<String, Object>> sendChat(@u_2 HashMap<String, Object> map, @th.a_2 HashMap<String, Object> query,
            @j_2 HashMap<String, Object> headerMap);

    @f_2("/api/v1/bots/public/resources/static")
    b_2<ZDResources> getResources(@u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);
}
