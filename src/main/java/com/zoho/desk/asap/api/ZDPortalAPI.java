/*
 * Static entry points: each checks ZohoDeskAPIImpl.checkInit, then either calls a repository
 * method directly (preferences, departments, accounts) or builds a request object from params and
 * the callback and passes it to sendAPI (products). The callback fills two constructor arguments
 * of those request objects.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.ProductsListRepository;
import com.zoho.desk.asap.api.repositorys.ProductsSearchTask;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

/**
 * Portal-wide calls: help-centre preferences, departments, products and accounts. Like every public
 * API class, a call made before ZohoDeskPortalSDK.initDesk does nothing.
 */
public class ZDPortalAPI {

    /**
     * Package-private so ZDPortalCommunityAPI shares it; it looks the repository up afresh on each
     * call, and every caller here checks init before reaching it.
     */
    static DeskBaseAPIRepository repository() {
        return DeskBaseAPIRepository.getInstance(ZohoDeskAPIImpl.getInstance().getContext());
    }

    public static void getHelpCenterPreferences(ZDPortalCallback.HCPrefCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().getHCPref(callback, params);
        }
    }

    public static void getDepartments(ZDPortalCallback.DepartmensCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().getDepartments(callback, params);
        }
    }

    public static void getAccounts(ZDPortalCallback.AccountsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().getAccounts(callback, params);
        }
    }

    public static void getProductsList(ZDPortalCallback.ProductsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            // Product list and search both go through sendAPI, not sendAuthenticatedAPI.
            repository.sendAPI(new ProductsListRepository(repository, params, callback, callback));
        }
    }

    public static void searchProducts(ZDPortalCallback.ProductsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            DeskBaseAPIRepository repository = repository();
            repository.sendAPI(new ProductsSearchTask(repository, params, callback, callback));
        }
    }
}
