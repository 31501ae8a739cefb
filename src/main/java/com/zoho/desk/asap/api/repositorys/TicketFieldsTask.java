/*
 * Fetches the ticket fields for one department. run calls the inherited run and stops if an
 * exception was set; otherwise it queues getTicketFields and sends the TicketFieldsList or the
 * error to fieldsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketFieldsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class TicketFieldsTask extends DeskBaseAPIRepository.ApiRequest {

    public final String departmentId;
    public final ZDPortalCallback.TicketFieldsCallback fieldsCallback;

    public TicketFieldsTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, String mDepartmentId,
                     ZDPortalCallback.TicketFieldsCallback mFieldsCallback) {
        mRepository.super(mParams, mCallback);
        departmentId = mDepartmentId;
        fieldsCallback = mFieldsCallback;
    }

    @Override
    public void run() {
        super.run();
        // The early return skips both the request and fieldsCallback.
        if (exception != null)
            return;
        // departmentId goes after authToken in this call, while the other tasks pass their id
        // arguments first.
        DeskBaseAPIRepository.networkInterface.getTicketFields(params, authToken, departmentId).enqueue(new ResponseCallback<TicketFieldsList>() {
            @Override
            public void onSuccess(TicketFieldsList ticketFieldsList) {
                fieldsCallback.onTicketFieldsDownloaded(ticketFieldsList);
            }

            @Override
            public void onException(ZDPortalException exception) {
                fieldsCallback.onException(exception);
            }
        });
    }

}
