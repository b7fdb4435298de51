/*
 * Holds a colour system id read from server JSON, with no table annotation; the JSON id goes into
 * systemId while the inherited id stays at its default.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;

import org.json.JSONException;

import lombok.Getter;

public class ColorSystemId extends IdModelImpl {

	@Getter private int systemId;

	@Override
	public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {

	}

	public ColorSystemId(){
		super();
	}

	public static ColorSystemId fromServerJson(JsonObject jsonObject){
		ColorSystemId colorSystem = new ColorSystemId();
		DatabaseModel.addFromServerJson(jsonObject, colorSystem);
		colorSystem.systemId = JsonUtils.optInt(jsonObject, Strings.id);
		return colorSystem;
	}
}
