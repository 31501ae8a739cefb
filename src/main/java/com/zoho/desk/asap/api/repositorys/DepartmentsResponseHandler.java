/*
 * Passes the departments call's outcome to the DepartmensCallback held by its DepartmentsRequest.
 * Success data is cast to DepartmentsList and given to onDepartmentsDownloaded. A failure is
 * forwarded unchanged to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DepartmentsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

public final class DepartmentsResponseHandler extends ResponseCallback{

    public final DepartmentsRequest request;

    public DepartmentsResponseHandler(DepartmentsRequest request){
        this.request = request;
    }

    @Override
    public final void onSuccess(Object data) {
        DepartmentsList departmentsList = (DepartmentsList)data;
        request.departmentsCallback.onDepartmentsDownloaded(departmentsList);
    }

    @Override
    public final void onFailure(ZDPortalException exception) {
        request.departmentsCallback.onException(exception);
    }
}
