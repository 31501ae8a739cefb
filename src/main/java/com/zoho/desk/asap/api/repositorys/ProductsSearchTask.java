/*
 * Searches products. searchProducts receives only params and authToken, so whatever the search
 * uses has to be in params. The ProductsList or the error is passed to productsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ProductsSearchTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ProductsCallback productsCallback;

    public ProductsSearchTask(DeskBaseAPIRepository mRepository, HashMap mParams, ZDPortalCallback mCallback, ZDPortalCallback.ProductsCallback mProductsCallback) {
        mRepository.super(mParams, mCallback);
        productsCallback = mProductsCallback;
    }

    @Override
    public void run() {
        super.run();
        // A set exception ends the task without calling productsCallback. One example is the 403
        // that OAuthTokenFetchListener stores when auth is required but no token was obtained.
        if (exception != null)
            return;
        DeskBaseAPIRepository.networkInterface.searchProducts(params, authToken).enqueue(new ResponseCallback<ProductsList>() {
            @Override
            public void onSuccess(ProductsList productsList) {
                productsCallback.onProductsDownloaded(productsList);
            }

            @Override
            public void onException(ZDPortalException exception) {
                productsCallback.onException(exception);
            }
        });
    }

}
