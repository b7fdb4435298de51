package com.qualevio.hempelcd.server.listener;

import com.google.gson.JsonObject;

/**
 * Callback for one parsed result of type T, together with the raw JSON it was parsed from.
 */
public interface OnDataDownloadedListener<T> {

    void onDataDownloadedSuccess(T data, JsonObject raw);

    /**
     * Receives the raw JSON and HTTP status code; success is false for an unsuccessful call.
     */
    void onDataDownloadedRaw(JsonObject raw, int httpStatusCode, boolean success);

}
