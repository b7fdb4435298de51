/*
 * Stores one additional-cost entry received from the server, made of a type, a threshold and a
 * charge, as a row of the additionalCosts table.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "additionalCosts")
public class AdditionalCost extends IdModelImpl {

    @DatabaseField
    private String type;
    @DatabaseField
    private double threshold;
    @DatabaseField
    private double charge;

    public String getType() {
        return type;
    }

    public double getThreshold() {
        return threshold;
    }

    public double getCharge() {
        return charge;
    }

    /**
     * All three keys go through the optional JsonUtils readers rather than root.get, and no
     * exception is caught here.
     */
    public static AdditionalCost fromServerJson(JsonObject root) {
        AdditionalCost additionalCost = new AdditionalCost();
        additionalCost.type = JsonUtils.optString(root, Strings.type);
        additionalCost.threshold = JsonUtils.optDouble(root, Strings.threshold);
        additionalCost.charge = JsonUtils.optDouble(root, Strings.charge);
        return additionalCost;
    }

    @Override
    public void toServerJsonAbstract(JsonObject object) throws JSONException {
    }

	/**
	 * Returns 0 for every instance.
	 */
	@Override
	public int getId() {
		return 0;
	}
}
