/*
 * ORMLite row that ties a type/value pair, with an optional display name, to a product. The
 * database keeps each product, type and value combination unique. PropertyContainer indexes these
 * objects by type and value.
 */
package com.qualevio.hempelcd.framework;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.data.Product;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@SuppressWarnings({"CheckReturnValue", "ResultOfMethodCallIgnored"})
@DatabaseTable(tableName = "productProperties")
public class ProductProperty extends DatabaseModel {

    private static final String TAG = "ProductProperty";

    @DatabaseField(generatedId = true)
    int id;

    // foreignAutoRefresh loads the whole product when the row is read. productId keeps the id as a
    // plain column beside it.
    @DatabaseField(foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    Product product;
    @DatabaseField
    int productId;

    @DatabaseField(uniqueCombo = true) String type;
    @DatabaseField(uniqueCombo = true) String value;
    @DatabaseField String name;

    public Product getProduct() {
        return product;
    }

    // Combines product id, type and value as id times 31 squared, plus type hash times 31, plus
    // value hash, wrapping on int overflow. For id 2 with type and value hashes 5 and 7, this
    // gives 1922 + 155 + 7 = 2084.
    @Override
    public Integer getHash() {
        return product.getId() * 31 * 31 + type.hashCode() * 31 + value.hashCode();
    }

    // No-argument constructor that ORMLite uses to build the rows it reads.
    public ProductProperty() {}

    // Leaves product and productId unset; PropertyContainer builds its entries and lookup probes
    // this way.
    public ProductProperty(String type, String value, String name) {
        this.type = type;
        this.value = value;
        this.name = name;
    }

    // Copies the product's id into productId at construction, so later changes to that id are not
    // followed.
    public ProductProperty(Product product, String type, String value) {
        this.product = product;
        productId = product.id;
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getId() {
        return id;
    }

    // Returns the display name, which is null for objects built without one.
    @Override
    public String toString() {
        return name;
    }

    @Override
    public void toServerJsonAbstract(JsonObject data) throws JSONException {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProductProperty that = (ProductProperty) o;

        if (product != null ? product.getId() != that.product.getId()
                : that.product != null || !type.equals(that.type) || !value.equals(that.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = product != null ? product.getId() : 0;
        result = 31 * result + type.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + value.hashCode();
        return result;
    }
}
