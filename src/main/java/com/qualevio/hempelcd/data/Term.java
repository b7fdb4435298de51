/*
 * Holds one row of the terms table, with condition, document type, sequence number and title. The
 * row is read from server JSON and adds nothing when sent back.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

@DatabaseTable(tableName = "terms")
public class Term extends IdModelImpl {

    @DatabaseField
    private String condition;
    @DatabaseField
    private String documentType;
    @DatabaseField
    private String sequenceNumber;
    @DatabaseField
    private String title;

    public String getCondition() {
        return condition;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The fields are filled by the inherited fromJson from the JSON text. The shared server fields
     * are then applied to the same object with addFromServerJson.
     */
    public static Term fromServerJson(JsonObject json) {
        Term term = fromJson(json.toString(), Term.class);
        DatabaseModel.addFromServerJson(json, term);
        return term;

    }

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {

    }

}
