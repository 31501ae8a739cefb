package com.zoho.gc.livechat.asap.network;

import com.zoho.desk.conversation.pojo.resources.ZDResources;
import com.zoho.desk.conversation.pojo.resources.ZDTimeZone;
import com.zoho.gc.livechat.pojo.ZDGCChat;
import com.zoho.gc.livechat.pojo.ZDGCConversation;
import com.zoho.gc.livechat.pojo.ZDGCFile;
import com.zoho.gc.livechat.pojo.ZDGCSession;

import fg.e0_2;
import fg.w_2;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

import rh.b_2;

import th.a_2;
import th.f_2;
import th.j_2;
import th.l_2;
import th.o_2;
import th.q_2;
import th.s_2;
import th.u_2;
import th.x_2;

/**
 * Most calls share the single imtalk.do path, so the operation is told apart only by what the maps
 * carry. Changing a map's contents can change which operation the server performs.
 */
public interface ZDASAPGCNetworkInterface {

    @o_2("imapi/integrations/imtalk.do")
    b_2<ZDGCConversation> getConversation(@u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);

    @o_2("imapi/integrations/imtalk.do")
    b_2<ZDGCSession> initiateChat(@u_2 HashMap<String, Object> map, @a_2 HashMap<String, Object> param, @j_2 HashMap<String, Object> headerMap);

    @o_2("imapi/integrations/imtalk.do")
    b_2<ZDGCChat> sendChat(@u_2 HashMap<String, Object> map, @a_2 HashMap<String, Object> query, @j_2 HashMap<String, Object> headerMap);

    @o_2("imapi/integrations/imtalk.do")
    b_2<ZDGCChat> skipChat(@u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);

    @o_2("imapi/integrations/imtalk.do")
    b_2<Hashtable<String, Object>> transferChat(@u_2 HashMap<String, Object> map, @a_2 HashMap<String, Object> query, @j_2 HashMap<String, Object> headerMap);

    @o_2("imapi/integrations/imtalk.do")
    b_2<Hashtable<String, Object>> sendChatWithDynamic(@u_2 HashMap<String, Object> map, @a_2 HashMap<String, Object> query, @j_2 HashMap<String, Object> headerMap);

    @l_2
    @o_2("imapi/integrations/imtalk.do")
    b_2<ZDGCFile> uploadFile(@q_2 w_2.c_2 part, @u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);

    /**
     * No path is fixed here, so the caller supplies the full URL on every call.
     */
    @f_2
    b_2<e0_2> downloadAttachment(@x_2 String url, @u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);

    @o_2("imapi/integrations/imtalk.do")
    b_2<Void> giveRating(@u_2 HashMap<String, Object> map, @a_2 HashMap<String, Object> query, @j_2 HashMap<String, Object> headerMap);

    @f_2("imapi/integrations/imtalk.do")
    b_2<ZDResources> getResources(@u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);

    @f_2("imapi/integrations/imtalk.do")
    b_2<ZDTimeZone> getTimeZone(@u_2 HashMap<String, Object> map, @j_2 HashMap<String, Object> headerMap);

    /**
     * The first argument fills the {app_id} segment. This is the only call whose path lies outside
     * imtalk.do.
     */
    @o_2("api/v1/chat/{app_id}/actions")
    b_2<JSONObject> sendChatMeta(@s_2("app_id") String str, @u_2 HashMap<String, Object> map, @a_2 HashMap<String, Object> hashMap, @j_2 HashMap<String, Object> headerMap);
}
