/*
 * Base for JSON-convertible models: one shared Gson instance handles full object round trips and
 * Android Bundle packing, while subclasses write their own server format through toServerJson.
 */
package com.qualevio.hempelcd.data;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;

public abstract class Jsonable {
    private static Gson gson = new Gson();

    public abstract void toServerJsonAbstract(JsonObject jsonObject) throws JSONException;

    public String toJson(){
        return gson.toJson(this);
    }

    public static <T extends DatabaseModel> T fromJson(String json, Class<T> model){
        return gson.fromJson(json, model);
    }

    public Bundle getBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("DATA", toJson());
        return bundle;
    }


    /**
     * A JSONException from the subclass is printed and whatever it wrote so far is returned.
     */
    public JsonObject toServerJson(){
        final JsonObject jsonObject = new JsonObject();
        try {
            toServerJsonAbstract(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
