/*
 * A JSON payload type that adds no properties of its own to the server JSON.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;

import org.json.JSONException;

public class SignUpSendData extends Jsonable {
    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {

    }
}
