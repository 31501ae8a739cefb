package com.zoho.gc.livechat.asService.network;

import com.zoho.gc.livechat.GCBaseViewModel;
import com.zoho.gc.livechat.network.ResponseHandler;

import java.io.File;
import java.util.HashMap;

import retrofit2.Call;

public interface GcNetworkCalls {

    /**
     * Only uploads return their Call, giving the caller a handle on the transfer; progress goes to
     * the listener, results to the handler.
     */
    public Call uploadAttachment(ResponseHandler handler, String chatId, String type, File attachment, HashMap params, GCBaseViewModel.FileUploadProgressListener progressListener, HashMap headers);

    public void requestWithType(ResponseHandler handler,String type,HashMap params,HashMap headers,HashMap headerParams);

    /**
     * Here headerParams comes before headers, the reverse of the other methods.
     */
    public void requestById(ResponseHandler handler,String attachId,HashMap headerParams,HashMap headers);

    public void request(ResponseHandler handler,HashMap params,HashMap headers,HashMap headerParams);
}
