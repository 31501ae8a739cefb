/*
 * Fetches the portal's layouts. After ApiRequest.run has built the params, an attached error is
 * logged and the method returns. Otherwise the getLayouts call is enqueued with a
 * LayoutsResponseHandler, which passes the result to layoutsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public final class LayoutsRequest extends DeskBaseAPIRepository.ApiRequest{
 public final ZDPortalCallback.LayoutsCallback layoutsCallback;
 public LayoutsRequest(DeskBaseAPIRepository repository, HashMap<String, String> extraParams, ZDPortalCallback callback, ZDPortalCallback.LayoutsCallback layoutsCallback){
  repository.super(extraParams, callback);
  this.layoutsCallback=layoutsCallback;
 }
 @Override
 public void run() {
  super.run();
  if(exception != null){
   ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
   return;
  }
  DeskBaseAPIRepository.networkInterface.getLayouts(params, authToken).
          enqueue(new LayoutsResponseHandler(this));
 }
}
