/*
 * Interface language sent to the server as a single "code" property; it has no table annotation.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;

import org.json.JSONException;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class InterfaceLang extends IdModelImpl {
    @Getter
	private final String code;

    @Override
    public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {
        jsonObject.addProperty("code", code);
    }
}
