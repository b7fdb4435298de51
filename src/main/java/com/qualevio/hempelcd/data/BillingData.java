/*
 * Stores an order's billing details as an ORMLite row, read from server JSON and written back into
 * order JSON. The fields read and the fields written differ: the reader fills company data, name,
 * email, phone and VAT number, while the writer sends name, address and VAT number.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "billingData")
public class BillingData extends IdModelImpl
{
	@DatabaseField
	String companyName;

	@DatabaseField
	String companyData;

	@DatabaseField
	String address;

	@DatabaseField
	String vatNumber;

	@DatabaseField( foreign = true )
	Order order;

	@DatabaseField
	String email;

	@DatabaseField
	String phoneNumber;

	/**
	 * Every value is optional, and address and order are not set here.
	 */
	public static BillingData fromServerJson(JsonObject json)
	{
		BillingData billingData = new BillingData();
		addFromServerJson(json, billingData);

		billingData.companyData = JsonUtils.optString(json, Strings.billingCompanyData);
		billingData.companyName = JsonUtils.optString(json, Strings.billingCompanyName);
		billingData.email = JsonUtils.optString(json, Strings.billingEmail);
		billingData.phoneNumber = JsonUtils.optString(json, Strings.billingPhoneNumber);
		billingData.vatNumber = JsonUtils.optString(json, Strings.billingVatNumber);

		return billingData;
	}

	/**
	 * Adds its properties to the caller's order object instead of to a nested one.
	 */
	@Override
	public void toServerJsonAbstract(JsonObject orderDataJson) throws JSONException
	{
		orderDataJson.addProperty(Strings.billingCompanyName, companyName);
		orderDataJson.addProperty(Strings.billingCompanyAddress, address);
		orderDataJson.addProperty(Strings.billingVatNumber, vatNumber);
	}

	@Override
	public void addToSaveList()
	{
		addToSaveList(this);
	}

}
