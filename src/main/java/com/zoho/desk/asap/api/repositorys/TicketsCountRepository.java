/*
 * Requests ticket counts grouped by field values and converts the reply for the caller. run()
 * calls the inherited base run() and returns early if that left an exception. Otherwise it
 * enqueues getTicketsCountByFieldValues with the stored params and authToken. On success the Gson
 * JsonObject is written out to text and reparsed as an org.json JSONObject, which reaches
 * onTicketsCountDownloaded. Errors go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ResponseCallback;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TicketsCountRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.TicketsCountCallback countCallback;

    public TicketsCountRepository(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.TicketsCountCallback countCallback) {
        repository.super(params, callback);
        this.countCallback = countCallback;
    }

    @Override
    public final void run() {
        super.run();
        if (exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTicketsCountByFieldValues(params, authToken).enqueue(new ResponseCallback() {
            @Override
            public final void onSuccess(Object response) {
                // The response is expected to be a Gson tree, and the cast fails with
                // ClassCastException for any other type.
                com.google.gson.JsonObject jsonObject = (com.google.gson.JsonObject) response;
                try
                {
                    // Serialize the Gson tree to text so it can be handed over as an org.json object
                    Gson gson = new Gson();
                    StringWriter stringWriter = new StringWriter();
                    // Writing through a JsonWriter over a StringWriter produces the JSON text of
                    // the tree. The checked IOException is rethrown as the unchecked
                    // JsonIOException, which the JSONException handler below does not catch.
                    try {
                        gson.toJson(jsonObject, gson.newJsonWriter(stringWriter));
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    }
                    String jsonString = stringWriter.toString();
                    countCallback.onTicketsCountDownloaded(new JSONObject(jsonString));
                }catch (JSONException e) {
                    countCallback.onException(new ZDPortalException(103, "Parse Exception"));
                }
            }
            @Override
            public final void onError(ZDPortalException exception) {
                countCallback.onException(exception);
            }
        });
    }
}
