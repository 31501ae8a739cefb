/*
 * Fetches a product list and delivers it to a products callback. run performs the base request
 * setup, returns early if that set an exception, and then enqueues getProducts with only the
 * params and the auth token. Errors go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ProductsListRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.ProductsCallback callback;

    public ProductsListRepository(DeskBaseAPIRepository deskRepository, HashMap<String, String> params, ZDPortalCallback portalCallback, ZDPortalCallback.ProductsCallback callback) {
        // The desk repository is passed as the enclosing instance for the inner ApiRequest
        // superclass.
        deskRepository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) return;
        // There are no path ids, so any filtering or paging of the list can only come through
        // params.
        DeskBaseAPIRepository.networkInterface.getProducts( params, authToken).enqueue(new ResponseCallback() {
            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to ProductsList and then passed on unchanged.
                ProductsList productsList = (ProductsList) response;
                callback.onProductsDownloaded(productsList);
            }
        });
    }
}
