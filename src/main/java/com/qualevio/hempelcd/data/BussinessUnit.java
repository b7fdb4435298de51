/*
 * Stores a business unit's name, address, contact details and website from server JSON as an
 * ORMLite row. Fields and getters marked ViewInsert carry view ids. The two getters build display
 * text from the address fields, and toServerJsonAbstract adds nothing to the JSON.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

import pl.zennevik.annotations.listelement.ViewInsert;

@DatabaseTable( tableName = "bussinessUnits" )
public class BussinessUnit extends IdModelImpl
{
	@ViewInsert(asString = true, id = R.id.name)
	@DatabaseField
	public String name;

	@ViewInsert( asString = true, id = R.id.country )
	@DatabaseField
	public String country;

	@DatabaseField
	public String addressLine1;

	@DatabaseField
	public String addressLine2;

	@DatabaseField
	public String addressLine3;

	@DatabaseField
	public String addressLine4;

	@DatabaseField
	public String postalCode;

	/**
	 * Puts the postal code before the city with one space, so "00-100" and "X" give "00-100 X". A
	 * null part appears as "null".
	 */
	@ViewInsert( asString = true, id = R.id.city_with_postal )
	public String getCityWithPostal()
	{
		return String.format("%s %s", postalCode, city);
	}

	@DatabaseField
	public String city;

	/**
	 * Appends each address line that Strings.isEmpty does not reject, followed by a newline. Any
	 * non-empty result therefore ends with a newline, and if all four lines are rejected the
	 * result is "".
	 */
	@ViewInsert(asString = true, id = R.id.address)
	public String getAddress()
	{
		StringBuilder stringBuilder = new StringBuilder();

		if (! Strings.isEmpty(addressLine1))
		{
			stringBuilder.append(addressLine1);
			stringBuilder.append("\n");
		}

		if (! Strings.isEmpty(addressLine2))
		{
			stringBuilder.append(addressLine2);
			stringBuilder.append("\n");
		}

		if (! Strings.isEmpty(addressLine3))
		{
			stringBuilder.append(addressLine3);
			stringBuilder.append("\n");
		}

		if (! Strings.isEmpty(addressLine4))
		{
			stringBuilder.append(addressLine4);
			stringBuilder.append("\n");
		}

		return stringBuilder.toString();
	}

	@ViewInsert( asString = true, id = R.id.phone )
	@DatabaseField
	public String phone;

	@ViewInsert( asString = true, id = R.id.email )
	@DatabaseField
	public String email;

	@DatabaseField
	public String website;

	/**
	 * Every field is optional, and the order of assignments has no effect.
	 */
	public static BussinessUnit fromServerJson(JsonObject json)
	{
		BussinessUnit bussinessUnit = new BussinessUnit();
		addFromServerJson(json, bussinessUnit);

		bussinessUnit.name = JsonUtils.optString(json, Strings.name);
		bussinessUnit.id = JsonUtils.optInt(json, Strings.id);
		bussinessUnit.country = JsonUtils.optString(json, Strings.country);
		bussinessUnit.postalCode = JsonUtils.optString(json, Strings.postalCode);
		bussinessUnit.city = JsonUtils.optString(json, Strings.city);
		bussinessUnit.addressLine1 = JsonUtils.optString(json, Strings.addressLine1);
		bussinessUnit.addressLine2 = JsonUtils.optString(json, Strings.addressLine2);
		bussinessUnit.addressLine3 = JsonUtils.optString(json, Strings.addressLine3);
		bussinessUnit.addressLine4 = JsonUtils.optString(json, Strings.addressLine4);
		bussinessUnit.email = JsonUtils.optString(json, Strings.email);
		bussinessUnit.phone = JsonUtils.optString(json, Strings.phone);
		bussinessUnit.website = JsonUtils.optString(json, Strings.website);

		return bussinessUnit;
	}

	@Override
	public void toServerJsonAbstract(JsonObject o) throws JSONException
	{
		// TODO: czy ma byc stub
	}
}
