/*
 * Maps a colour system, an id and a name read from server JSON, to the colorSystems table. Parsed
 * instances are queued with addToSaveList and written by DatabaseModel.saveLists, which then
 * copies their names into colour-system product rows that still have none.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

import lombok.ToString;

@DatabaseTable(tableName = "colorSystems")
@ToString(callSuper = true)
public class ColorSystem extends IdModelImpl {
	private static final String TAG = "ColorSystem";
	@DatabaseField
	public String name;

	public ColorSystem(){
		super();
	}

	/**
	 * Writes nothing, so toServerJson returns an empty object for a colour system.
	 */
	@Override
	public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {

	}

	@Override
	public void addToSaveList() {
		addToSaveList(this);
	}

	public static ColorSystem fromServerJson(JsonObject jsonObject) {
		ColorSystem colorSystem = new ColorSystem();
		DatabaseModel.addFromServerJson(jsonObject, colorSystem);
		colorSystem.id = JsonUtils.optInt(jsonObject, Strings.id);
		colorSystem.name = JsonUtils.optString(jsonObject, Strings.name);
		return colorSystem;
	}
}
