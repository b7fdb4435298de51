/*
 * Maps one row of the multitints table that is built from a server JSON object. fromServerJson
 * first applies the shared fields through addFromServerJson. It then reads base, color, the r, g
 * and b components, productId and colorSystemId with the optional JsonUtils readers.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@DatabaseTable(tableName = "multitints")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class Multitint extends IdModelImpl {

	@DatabaseField()
	@Getter
	String base;

	@DatabaseField()
	@Getter
	String color;

	@DatabaseField()
	@Getter
	int colorSystemId;

	@DatabaseField()
	@Getter
	int r, g, b;

	@DatabaseField()
	@Getter
	int productId;

	@Override
	public int getId() {
		return id;
	}

	public static Multitint fromServerJson(final JsonObject jsonObject) {
		Multitint multitint = new Multitint();

		addFromServerJson(jsonObject, multitint);

		multitint.base = JsonUtils.optString(jsonObject, Strings.base);
		multitint.color = JsonUtils.optString(jsonObject, Strings.color);
		multitint.r = JsonUtils.optInt(jsonObject, Strings.r);
		multitint.g = JsonUtils.optInt(jsonObject, Strings.g);
		multitint.b = JsonUtils.optInt(jsonObject, Strings.b);
		multitint.productId = JsonUtils.optInt(jsonObject, Strings.productId);
		multitint.colorSystemId = JsonUtils.optInt(jsonObject, Strings.colorSystemId);
		// Assigned after addFromServerJson, so this value replaces any id that call may have set.
		multitint.id = JsonUtils.optInt(jsonObject, Strings.id);

		return multitint;
	}

	@Override
	public void toServerJsonAbstract(JsonObject json) throws JSONException {

	}
}
