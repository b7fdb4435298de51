/*
 * Holds properties in two forms. Objects are indexed by type and value through the inherited
 * addData and getData. A JSON object maps each type to its array as text and is saved in
 * jsonString. addProperties feeds both forms, and save writes the JSON back before storing the
 * row.
 */
package com.qualevio.hempelcd.framework;

import com.qualevio.hempelcd.database.DatabaseManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zennevik.util.util.DatabaseInMemory;

@DatabaseTable(tableName = "propertyContainers")
public class PropertyContainer extends DatabaseInMemory<ProductProperty> {

    @DatabaseField(generatedId = true) int id;

    @DatabaseField String jsonString;

    private JSONObject jsonObject;

    public void addProperty(ProductProperty property) {
        addData(property.getType(), property.getValue(), property);
    }

    public void save() {
        // jsonString is rebuilt from jsonObject on every save after an addProperties call.
        if (jsonObject != null)
            jsonString = jsonObject.toString();

        try {
            DatabaseManager.dao(PropertyContainer.class).createOrUpdate(this);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array is ignored. Each element is read with optString and becomes a property without
     * a name.
     */
    public void addProperties(String type, JSONArray values) {
        if (values == null) return;

        insertToJson(type, values);

        for (int i = 0, len = values.length(); i < len ; i++) {
            String value = values.optString(i);
            addProperty(new ProductProperty(type, value, null));
        }
    }

    /**
     * The JSON is parsed from jsonString only on first use, so types saved earlier are kept. The
     * array is stored as its text form, such as ["S","M"]. A repeated type replaces the earlier
     * entry.
     */
    private void insertToJson(String type, JSONArray values) {
        try {
            if (jsonObject == null) {
                if (jsonString != null) {
                    jsonObject = new JSONObject(jsonString);
                }
                else {
                    jsonObject = new JSONObject();
                }
            }

            jsonObject.put(type, values.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasProperty(String type, String value) {
        return hasProperty(new ProductProperty(type, value, null));
    }

    /**
     * The lookup uses only type and value; the name is ignored.
     */
    public boolean hasProperty(ProductProperty sProperty) {
        return getData(sProperty.getType(), sProperty.getValue()) != null;
    }

    public Where buildWhere(Where w) {
        return w;
    }
}
