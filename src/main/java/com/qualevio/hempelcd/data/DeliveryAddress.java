/*
 * Delivery address stored in deliveryAddress, built either by copying another Address or from the
 * delivery-prefixed keys of server JSON. Copies take id 0 so they are stored apart from their
 * source, and when serialised for the server the id key is dropped, so the server receives only
 * the address data.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

import org.json.JSONException;

import lombok.NoArgsConstructor;

@DatabaseTable(tableName = "deliveryAddress")
@NoArgsConstructor
public class DeliveryAddress extends Address {
    private static final String TAG = "DeliveryAddress";
    @DatabaseField
    int type;
    @DatabaseField(foreign = true)
    Order order;

    /**
     * Copies by reflection each field declared directly on Address; fields of its superclasses are
     * not copied. A field reflection refuses, such as a private one since setAccessible is never
     * called, throws IllegalAccessException and keeps its old value. The id is then zeroed so
     * saving creates a new row instead of updating the source's.
     */
    public static void setDataWithoutSaving(Address from, Address deliveryAddress){
        for(Field field : Address.class.getDeclaredFields()){
            try {
                field.set(deliveryAddress, field.get(from));
            } catch (IllegalAccessException e) {
                continue;
            }
        }
        deliveryAddress.id = 0;
    }

    public static void setData(Address from, Address deliveryAddress){
        setDataWithoutSaving(from, deliveryAddress);
        deliveryAddress.save();
    }

    /**
     * A null address leaves every field at its default and saves nothing; otherwise the copy is
     * saved at once.
     */
    public DeliveryAddress(Address address) {
        if(address == null)
            return;
        setData(address, this);
    }

    public static DeliveryAddress fromServerJson(JsonObject jsonObject){
        DeliveryAddress address = new DeliveryAddress();
        DatabaseModel.addFromServerJson(jsonObject, address);
        address.address = JsonUtils.optString(jsonObject, Strings.deliveryAddress);
        address.companyName = JsonUtils.optString(jsonObject, Strings.deliveryCompanyName);
        address.city = JsonUtils.optString(jsonObject, Strings.deliveryCity);
        address.country = JsonUtils.optString(jsonObject, Strings.deliveryCountry);
        address.fullName = JsonUtils.optString(jsonObject, Strings.deliveryFullName);
        address.mobile = JsonUtils.optString(jsonObject, Strings.deliveryMobile);
        address.postalCode = JsonUtils.optString(jsonObject, Strings.deliveryPostalCode);
        address.state = JsonUtils.optString(jsonObject, Strings.deliveryState);
        address.deliveryType = JsonUtils.optInt(jsonObject, Strings.deliveryType);
        address.notes = JsonUtils.optString(jsonObject, Strings.AddressNotes);
        address.isDefault = JsonUtils.optBoolean(jsonObject, Strings.isDefault);
        address.id = JsonUtils.optInt(jsonObject, Strings.id);
        address.label = JsonUtils.optString(jsonObject, Strings.deliveryAddressName);
        return address;
    }

    @Override
    public void toServerJsonAbstractWithPrefix(JsonObject jsonObject, String prefix) throws JSONException {
        super.toServerJsonAbstractWithPrefix(jsonObject, prefix);
        // Drops the id the superclass wrote under this prefix, so the server never receives a
        // local address id.
        jsonObject.remove(prefix + Strings.id);
    }

    @Override
    public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {
        toServerJsonAbstractWithPrefix(jsonObject, "");
    }
}
