/*
 * A model with no fields of its own, which adds nothing to the server JSON.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;

import org.json.JSONException;

public class SearchData extends IdModelImpl {
    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
    }
}
