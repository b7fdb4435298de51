/*
 * Holds a product's descriptive text in the productDescription table, read from the server's
 * description object and sent back under the same keys. Product.fromServerJson overwrites its name
 * and id with the product's own. addToSaveList keeps a static set of ids shared by all instances,
 * logs any id queued before, and still queues it.
 */
package com.qualevio.hempelcd.data;

import android.util.Log;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

@DatabaseTable(tableName = "productDescription")
public class ProductDescription extends IdModelImpl {
    private static final String TAG = "ProductDescription";

    @DatabaseField
    public String description;
    @DatabaseField
    public String name;
    @DatabaseField
    public String shortDescription;
    @DatabaseField
    public String serviceTemperature;
    @DatabaseField
    public String recommendedUse;
    @DatabaseField
    public String certificates;
    @DatabaseField
    public String availability;

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
        json.addProperty(Strings.name, name);
        json.addProperty(Strings.description, description);
        json.addProperty(Strings.shortDescription, shortDescription);
        json.addProperty(Strings.id, id);
        json.addProperty(Strings.serviceTemperature, serviceTemperature);
        json.addProperty(Strings.timeStamp, timestamp);
        json.addProperty(Strings.recommendedUse, recommendedUse);
        json.addProperty(Strings.certificates, certificates);
        json.addProperty(Strings.availability, availability);
    }

    /**
     * Static and shared by all instances: it records every id passed to addToSaveList, only to
     * detect repeats.
     */
    static Set<Integer> test = new HashSet<>();

    /**
     * A null object yields a description with default field values. Otherwise each key is read
     * into its field, including the timestamp and the deleted flag.
     */
    public static ProductDescription fromJson(JsonObject json) {
        ProductDescription description = new ProductDescription();

        if (json == null)
            return new ProductDescription();

        description.name = JsonUtils.optString(json, Strings.name);
        description.description = JsonUtils.optString(json, Strings.description);
        description.shortDescription = JsonUtils.optString(json, Strings.shortDescription);
        description.id = JsonUtils.optInt(json, Strings.id);
        description.serviceTemperature = JsonUtils.optString(json, Strings.serviceTemperature);
        description.timestamp = JsonUtils.optInt(json, Strings.timeStamp);
        description.recommendedUse = JsonUtils.optString(json, Strings.recommendedUse);
        description.certificates = JsonUtils.optString(json, Strings.certificates);
        description.availability = JsonUtils.optString(json, Strings.availability);
        description.deleted = JsonUtils.optBoolean(json, Strings.deleted);
        return description;
    }

    @Override
    public void addToSaveList() {
        // A repeated id is only logged. The description is still added to the save list.
        if (test.contains(id))
            Log.d(TAG, "ERROR duplicate " + id);
        test.add(id);
        super.addToSaveList();
    }
}
