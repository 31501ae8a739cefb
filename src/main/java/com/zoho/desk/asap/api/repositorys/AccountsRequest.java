/*
 * Fetches the portal's accounts. After ApiRequest.run has built the params, an attached error is
 * logged and the method returns. Otherwise the accounts call is enqueued with an
 * AccountsResponseHandler, which passes the result to accountsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public final class AccountsRequest extends DeskBaseAPIRepository.ApiRequest{
 public final ZDPortalCallback.AccountsCallback accountsCallback;
 public AccountsRequest(DeskBaseAPIRepository repository, HashMap<String, String> extraParams, ZDPortalCallback callback, ZDPortalCallback.AccountsCallback accountsCallback){
  repository.super(extraParams, callback);
  this.accountsCallback=accountsCallback;
 }
 @Override
 public void run() {
  super.run();
  if(exception != null){
   ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
   return;
  }
  DeskBaseAPIRepository.networkInterface.getAccounts(params, authToken).
          enqueue(new AccountsResponseHandler(this));
 }
}
