/*
 * Declares the chat operations a view model calls through its network client: uploading an
 * attachment with progress reports, initiating a session, fetching a session and sending a
 * message. Results are delivered to the ResponseHandler passed in, and only uploadAttachment also
 * returns its Retrofit Call. GcInfoCallback builds an implementation from a server URL and hands
 * it to the view model.
 */
package com.zoho.gc.livechat.asService.network;

import com.zoho.gc.livechat.GCBaseViewModel;
import com.zoho.gc.livechat.network.ResponseHandler;
import com.zoho.gc.livechat.pojo.ZDGCSession;
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import retrofit2.Call;

public interface GcNetworkCalls {

    public Call<ZDNewGCAttachment> uploadAttachment(ResponseHandler<ZDNewGCAttachment> handler, String orgId, String sessionId, File attachment, HashMap<String, Object> params, GCBaseViewModel.FileUploadProgressListener progressListener, HashMap<String, Object> headers);

    public void initiate(ResponseHandler<ZDGCSession> handler, HashMap<String, Object> params, HashMap<String, Object> body, HashMap<String, Object> headers);

    public void fetchSession(ResponseHandler<Hashtable<String, Object>> handler, String sessionId, HashMap<String, Object> params, HashMap<String, Object> headers);

    public void sendMessage(ResponseHandler<Hashtable<String, Object>> handler, String sessionId, HashMap<String, Object> params, HashMap<String, Object> body, HashMap<String, Object> headers);
}
