/*
 * Holds an order's summed figures (delivery cost, gross and net weight, payment, quantity and
 * units) as an ORMLite row in the totalData table, linked to an Order by a foreign key. fromJson
 * fills the figures from a Gson object, with an id derived from the server id, and
 * toServerJsonAbstract writes the same keys back. clear resets the figures to zero.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.framework.Strings;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "totalData")
public class TotalData extends IdModelImpl {

    @DatabaseField
    public double deliveryCost;
    @DatabaseField
    public double grossWeight;
    @DatabaseField
    public double netWeight;
    @DatabaseField(foreign = true)
    Order order;
    @DatabaseField
    public double payment;
    @DatabaseField
    public double quantity;
    @DatabaseField
    public double units;

    /**
     * Builds a TotalData from a server JSON object, or returns null when a value is missing, null
     * or not a number, so callers must handle null.
     */
    public static TotalData fromJson(JsonObject object){
        TotalData data = new TotalData();
        try {
            data.deliveryCost = object.get(Strings.totalDeliveryCost).getAsDouble();
            data.grossWeight = object.get(Strings.totalGrossWeight).getAsDouble();
            data.netWeight = object.get(Strings.totalNetWeight).getAsDouble();
            data.payment = object.get(Strings.totalPayment).getAsDouble();
            data.quantity = object.get(Strings.totalQuantity).getAsDouble();
            data.units = object.get(Strings.totalUnits).getAsDouble();
            // The local id counts down from Integer.MAX_VALUE, so distinct server ids stay
            // distinct: server id 5 gives 2147483647 - 5 = 2147483642.
            data.id = Integer.MAX_VALUE - object.get(Strings.id).getAsInt();
        } catch (JsonParseException | NullPointerException | UnsupportedOperationException | IllegalStateException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    @Override
    public void addToSaveList() {
        addToSaveList(this);
    }

    @Override
    public void toServerJsonAbstract(JsonObject object) throws JSONException {
        object.addProperty(Strings.totalDeliveryCost, deliveryCost);
        object.addProperty(Strings.totalGrossWeight, grossWeight);
        object.addProperty(Strings.totalNetWeight, netWeight);
        object.addProperty(Strings.totalPayment, payment);
        object.addProperty(Strings.totalQuantity, quantity);
        // Units are cast to int before sending, so a fractional value is truncated: 2.7 is sent as
        // 2, although fromJson reads it as a double.
        object.addProperty(Strings.totalUnits, (int) units);
    }

    /**
     * Only the six figures are zeroed; id and the order link stay unchanged.
     */
    public void clear() {
        units = 0;
        quantity =0;
        payment =0;
        netWeight =0;
        grossWeight =0;
        deliveryCost =0;
    }
}
