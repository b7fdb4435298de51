/*
 * Stores one search query per row in the history table. A query is stamped with the current time
 * in milliseconds when it is created, and the database generates the id that getId returns.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "history")
public class SearchHistory extends DatabaseModel {

    @DatabaseField
    public String query;
    @DatabaseField(generatedId = true)
    int id;

    /**
     * ORMLite needs a no-argument constructor to build rows when reading.
     */
    public SearchHistory() {
    }

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
    }

    public SearchHistory(String query) {
        this.timestamp = System.currentTimeMillis();
        this.query = query;
    }

    @Override
    public int getId() {
        return id;
    }
}
