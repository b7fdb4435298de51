/*
 * Stores a server notification in the notifications table and exposes its text and date to list
 * views through the ViewInsert bindings. fromServerJson turns the Gson object back into text and
 * passes it to the shared fromJson with this class, so the SerializedName keys choose which JSON
 * properties fill the fields. getTime gives the view a reformatted date rather than the stored
 * string.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.helpers.DateManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;

import lombok.Getter;
import lombok.Setter;
import pl.zennevik.annotations.listelement.ViewInsert;

@Getter
@Setter
@DatabaseTable(tableName = "notifications")
public class Notification extends IdModelImpl {

    @DatabaseField
    @Expose
    @SerializedName("type")
    public Integer type;

    @DatabaseField
    @Expose
    @SerializedName("itemId")
    public String itemId;

    @DatabaseField
    @Expose
    @SerializedName("date")
    public String date;

    @DatabaseField
    @Expose
    @SerializedName("content")
    @ViewInsert(id = R.id.text, asString = true)
    public String content;

    @DatabaseField
    @Expose
    @SerializedName("unread")
    public Boolean unread;

    @ViewInsert(id = R.id.dateTime, asString = true)
    public String getTime() {
        // Converts the stored date string to the yyyy-MM-dd pattern through DateManager for
        // display.
        return DateManager.changeDateFormat(date, "yyyy-MM-dd");
    }

    public static Notification fromServerJson(final JsonObject json) {
        return fromJson(json.toString(), Notification.class);
    }

    @Override
    public void toServerJsonAbstract(final JsonObject json) throws JSONException {}
}
