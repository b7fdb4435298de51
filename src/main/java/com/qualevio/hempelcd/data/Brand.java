/*
 * Stores a brand's name and relative image path as an ORMLite row filled from server JSON. Nothing
 * is sent back to the server, and getImageSrc turns the stored path into a full address.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.qualevio.hempelcd.server.Services;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable( tableName = "brands" )
public class Brand extends IdModelImpl
{
	@DatabaseField
	String name;

	@DatabaseField
	String imageSrc;

	public String getName()
	{
		return name;
	}

	public static Brand fromServerJson(JsonObject json)
	{
		Brand brand = new Brand();
		addFromServerJson(json, brand);

		brand.id = JsonUtils.optInt(json, Strings.id);
		brand.name = JsonUtils.optString(json, Strings.name);
		brand.imageSrc = JsonUtils.optString(json, Strings.image);

		return brand;
	}

	@Override
	public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException
	{}

	/**
	 * Joins the two parts with exactly one slash: "base/" and "img/a.png" give "base/img/a.png".
	 * Returns null if either part is null.
	 */
	public String getImageSrc ()
	{
		String serverAddress = Services.getServerAddress();
		String imageSrc = this.imageSrc;
		if (imageSrc == null || serverAddress == null) return null;

		if (serverAddress.endsWith("/")) serverAddress = serverAddress.substring(0, serverAddress.length() - 1);
		if (! imageSrc.startsWith("/")) imageSrc = "/" + imageSrc;

		return serverAddress + imageSrc;
	}
}
