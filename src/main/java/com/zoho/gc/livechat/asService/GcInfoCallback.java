package com.zoho.gc.livechat.asService;

import callback.ApiCallback;

import com.zoho.gc.livechat.asService.network.GcNetworkCalls;
import com.zoho.gc.livechat.network.NetworkConfig;
import com.zoho.gc.livechat.pojo.ZDGCInfo;

import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public final class GcInfoCallback extends ApiCallback<ZDGCInfo> {
    public final GCChatViewModel viewModel;
    public final Function1<String,GcNetworkCalls> clientFactory;

    public GcInfoCallback(GCChatViewModel viewModel, Function1<String,GcNetworkCalls> clientFactory){
        this.viewModel = viewModel;
        this.clientFactory = clientFactory;
    }

    @Override
    public final void onFailure(Exception e){
        // Failure still starts the chat, but leaves NetworkConfig.serverUrl and viewModel.network
        // as they were.
        viewModel.initChat();
    }

    @Override
    public final void onResponse(Response<ZDGCInfo> response){
        // A null response, null body or null server URL all fall back to "", in which case the
        // server URL and client are left as they were; initChat runs on every callback.
        String url = "";
        if(response != null && response.body() != null){
            ZDGCInfo data = response.body();
            url = data.getServerUrl();
            if(url == null){
                url = "";
            }
        }
        if(url.isEmpty()){
            viewModel.initChat();
            return;
        }
        // The global server URL is set before the client is built from the same value, so both
        // always agree.
        NetworkConfig.serverUrl = url;
        viewModel.setNetwork(clientFactory.invoke(url));
        viewModel.initChat();
    }

}
