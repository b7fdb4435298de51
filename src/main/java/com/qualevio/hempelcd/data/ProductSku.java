/*
 * Describes one purchasable variant of a product: price, size, colour, weights, stock, units and
 * an RGB colour. Rows are stored in productSkus and parsed by fromJson. Product.fromServerJson
 * fills in the parent reference, productId, name and productCode after parsing. Product loads SKUs
 * back by the product_id column and chooses one for its price. getProduct resolves the parent from
 * productId when the reference is null.
 */
package com.qualevio.hempelcd.data;

import android.util.Log;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;

@DatabaseTable(tableName = "productSkus")
public class ProductSku extends IdModelImpl {
    private static final String TAG = "ProductSku";

    /**
     * ORMLite writes this reference to the product_id column, which Product queries. It refreshes
     * the product when a SKU is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    Product product;

    @DatabaseField
    public String currency;

    @DatabaseField
    public double price;

    @DatabaseField
    public String fullSku;

    @DatabaseField
    public String productCode;

    /**
     * Stored as a boolean, unlike ProductDescription.availability, which is text.
     */
    @DatabaseField
    public boolean availability;

    @DatabaseField
    public double sizeValue;

    @DatabaseField
    public String colorRal;

    @DatabaseField
    public String volume;

    @DatabaseField
    public boolean stockStatus;

    @DatabaseField
    public String unit;

    @DatabaseField
    public String metricUnit;

    @DatabaseField
    public String canCapacity;

    @DatabaseField
    public String canMetricUnit;

    @DatabaseField
    public String color;

    @DatabaseField
    public double grossWeight;

    @DatabaseField
    public double netWeight;

    @DatabaseField
    public String name;

    @DatabaseField
    public boolean isMultitinted;

    @DatabaseField
    public boolean defaultField;

    /**
     * A plain copy of the parent id, which getProduct uses to load the parent.
     */
    @DatabaseField
    int productId;

    // field names double as column names
    @DatabaseField
    int r, g, b;

    public String getMetricUnit() {
        return metricUnit;
    }

    public int getB() {
        return b;
    }

    public int getG() {
        return g;
    }

    public int getProductId() {
        return productId;
    }

    public int getR() {
        return r;
    }

    @Override
    public void toServerJsonAbstract(JsonObject packageJson) throws JSONException {
        packageJson.addProperty(Strings.id, id);
        packageJson.addProperty(Strings.fullSku, fullSku);
        packageJson.addProperty(Strings.volume, volume);
        packageJson.addProperty(Strings.defaultField, defaultField);
        packageJson.addProperty(Strings.grossWeight, grossWeight);
        packageJson.addProperty(Strings.color, color);
        packageJson.addProperty(Strings.isMultitinted, isMultitinted);
        packageJson.addProperty(Strings.availability, availability);
        packageJson.addProperty(Strings.netWeight, netWeight);
        packageJson.addProperty(Strings.stockStatus, stockStatus);
        packageJson.addProperty(Strings.metricUnit, metricUnit);
        packageJson.addProperty(Strings.price, price);
        packageJson.addProperty(Strings.sizeValue, sizeValue);
        packageJson.addProperty(Strings.currency, currency);
        packageJson.addProperty(Strings.unit, unit);
        packageJson.addProperty(Strings.canMetricUnit, canMetricUnit);
        packageJson.addProperty(Strings.colorRal, colorRal);
    }

    /**
     * The parent product, productId, name and productCode are not set here. The caller fills them
     * in.
     */
    public static ProductSku fromJson(JsonObject json) {
        ProductSku productSku = new ProductSku();
        // Shared server fields come first, and the explicit reads below overwrite them, id
        // included.
        IdModelImpl.addFromServerJson(json, productSku);
        productSku.id = JsonUtils.optInt(json, Strings.id);
        productSku.fullSku = JsonUtils.optString(json, Strings.fullSku);
        productSku.volume = JsonUtils.optString(json, Strings.volume);
        productSku.defaultField = JsonUtils.optBoolean(json, Strings.defaultField);
        productSku.grossWeight = JsonUtils.optDouble(json, Strings.grossWeight);
        productSku.color = JsonUtils.optString(json, Strings.color);
        productSku.isMultitinted = JsonUtils.optBoolean(json, Strings.isMultitinted);
        productSku.availability = JsonUtils.optBoolean(json, Strings.availability);
        productSku.netWeight = JsonUtils.optDouble(json, Strings.netWeight);
        productSku.stockStatus = JsonUtils.optBoolean(json, Strings.stockStatus);
        productSku.canMetricUnit = JsonUtils.optString(json, Strings.canMetricUnit);
        productSku.canCapacity = JsonUtils.optString(json, Strings.canCapacity);
        productSku.metricUnit = JsonUtils.optString(json, Strings.metricUnit);
        productSku.price = JsonUtils.optDouble(json, Strings.price);
        productSku.sizeValue = JsonUtils.optDouble(json, Strings.sizeValue);
        productSku.currency = JsonUtils.optString(json, Strings.currency);
        productSku.unit = JsonUtils.optString(json, Strings.unit);
        productSku.colorRal = JsonUtils.optString(json, Strings.colorRal);
        productSku.timestamp = JsonUtils.optInt(json, Strings.timeStamp);
        productSku.r = JsonUtils.optInt(json, Strings.r);
        productSku.g = JsonUtils.optInt(json, Strings.g);
        productSku.b = JsonUtils.optInt(json, Strings.b);
        return productSku;

    }


    @Override
    public void addToSaveList() {
        addToSaveList(this);
    }

    /**
     * Loads the parent by productId the first time and keeps it in the field. If no row matches or
     * the query fails, the result is null and the next call queries again.
     */
    public Product getProduct() {
        try {
            if (product == null)
                product = DatabaseManager.dao(Product.class).queryForId(productId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return product;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The quantity is the size value as stored.
     */
    public double getQuantity() {
        try {
            return sizeValue;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid number provided!");
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Price times size. For example, a price of 12.5 and a sizeValue of 4 give 50.0.
     */
    public double getPriceSize() {
        return getPrice() * sizeValue;
    }

}
