/*
 * Downloads a list of validation rules and passes it to a typed callback. What the rules apply to
 * is chosen only through params. run() lets the base request run first, returns if that step left
 * an exception, and otherwise enqueues getValidationRules with params and the inherited authToken.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ValidationRulesList;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.util.HashMap;

public final class ValidationRulesRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ValidationRulesCallback validationRulesCallback;

    public ValidationRulesRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.ValidationRulesCallback validationRulesCallback) {
        repository.super(params, callback);
        this.validationRulesCallback = validationRulesCallback;
    }

    @Override
    public final void run() {
        super.run();
        // On this early exit validationRulesCallback is not called.
        if(exception != null) return;
        DeskBaseAPIRepository.networkInterface.getValidationRules(params, authToken).enqueue(new ResponseCallback<ValidationRulesList>() {
            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                validationRulesCallback.onException(zdPortalException);
            }

            @Override
            public void onSuccess(ValidationRulesList validationRulesList) {
                validationRulesCallback.onValidationRulesDownloaded(validationRulesList);
            }
        });
    }
}
