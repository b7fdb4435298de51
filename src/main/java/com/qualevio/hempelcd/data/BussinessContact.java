/*
 * Stores a business contact from server JSON as an ORMLite row. Fields and getters marked
 * ViewInsert carry view ids such as R.id.name. The email and phone getters prefix the value with a
 * label string taken from the current DatabaseManager's context, and toServerJsonAbstract adds
 * nothing.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

import pl.zennevik.annotations.listelement.ViewInsert;

@DatabaseTable( tableName = "bussinessContacts" )
public class BussinessContact extends IdModelImpl
{
	@ViewInsert( asString = true, id = R.id.name )
	@DatabaseField
	public String fullName;

	@DatabaseField
	public String businessRole;

	@DatabaseField
	public String phoneNumber;

	@DatabaseField
	public String email;

	@DatabaseField
	String photoUrl;

	public String getPhotoUrl()
	{
		return photoUrl;
	}

	/**
	 * Formats the label and the value as "label: value"; a null email appears as "null".
	 */
	@ViewInsert( asString = true, id = R.id.email )
	public String getEmail()
	{
		return String.format("%s: %s", DatabaseManager.getCurrentInstance().getContext().getString(R.string.email), email);
	}

	@ViewInsert( asString = true, id = R.id.phone )
	public String getPhoneNumber()
	{
		return String.format("%s: %s", DatabaseManager.getCurrentInstance().getContext().getString(R.string.tel), phoneNumber);
	}

	/**
	 * Every field is optional, and a missing id takes JsonUtils' fallback.
	 */
	public static BussinessContact fromServerJson(JsonObject json)
	{
		BussinessContact bussinessContact = new BussinessContact();
		addFromServerJson(json, bussinessContact);

		bussinessContact.id = JsonUtils.optInt(json, Strings.id);
		bussinessContact.fullName = JsonUtils.optString(json, Strings.fullName);
		bussinessContact.businessRole = JsonUtils.optString(json, Strings.businessRole);
		bussinessContact.phoneNumber = JsonUtils.optString(json, Strings.phoneNumber);
		bussinessContact.email = JsonUtils.optString(json, Strings.email);
		bussinessContact.photoUrl = JsonUtils.optString(json, Strings.photoUrl);

		return bussinessContact;
	}

	@Override
	public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException
	{
		//TODO: stub
	}
}
