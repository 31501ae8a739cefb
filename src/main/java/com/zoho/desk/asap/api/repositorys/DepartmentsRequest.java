/*
 * Fetches the portal's departments. After ApiRequest.run has built the params, an attached error
 * makes the method return, since the base run has already reported it. Otherwise the departments
 * call is enqueued with a DepartmentsResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public final class DepartmentsRequest extends DeskBaseAPIRepository.ApiRequest{
 public final ZDPortalCallback.DepartmensCallback departmentsCallback;
 public DepartmentsRequest(DeskBaseAPIRepository repository, HashMap<String, String> extraParams, ZDPortalCallback callback, ZDPortalCallback.DepartmensCallback departmentsCallback){
  repository.super(extraParams, callback);
  this.departmentsCallback=departmentsCallback;
 }
 @Override
 public void run() {
  super.run();
  if(exception != null)
   return;
  DeskBaseAPIRepository.networkInterface.getDepartments(params, authToken).
          enqueue(new DepartmentsResponseHandler(this));
 }
}
