/*
 * Favourite product SKU, optionally with a stored Multitint, parsed from server JSON.
 * fromServerJson stores the nested multitint first, strips it from the JSON, lets Gson fill the
 * remaining fields, then attaches the multitint as read back from the database.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

import lombok.Getter;
import lombok.NoArgsConstructor;

@DatabaseTable(tableName = "favourites")
@NoArgsConstructor
public class Favourite extends IdModelImpl {
    @DatabaseField
    @Getter
    private int productSkuId;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Getter
    private Multitint multitint;

    public Favourite(int productSkuId, Multitint multitint) {
        this.productSkuId = productSkuId;
        this.multitint = multitint;
        timestamp = 0;
    }

    @Override
    public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {
    }


    public static Favourite fromServerJson(JsonObject jsonObject) {
        Dao<Multitint, Integer> multitintDao = DatabaseManager.dao(Multitint.class);
        Multitint multitint = null;
        try {
            if (JsonUtils.optJsonObject(jsonObject, Strings.multitint) != null) {
                multitint = Multitint.fromServerJson(jsonObject.getAsJsonObject(Strings.multitint));
                multitint.timestamp = 0;
                // Removing the object keeps Gson from parsing it into the multitint field below;
                // the stored copy is attached afterwards.
                jsonObject.remove(Strings.multitint);

                // Updates when a positive id already has a row, otherwise inserts; an id of 0
                // always takes the insert branch.
                if (multitint.id > 0 && DatabaseQueries.countMultitintsById(multitint.id) > 0) {
                    DatabaseManager.dao(Multitint.class).update(multitint);
                } else {
                    DatabaseManager.dao(Multitint.class).create(multitint);
                }
            } else {
                multitint = null;
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Favourite favourite = Favourite.fromJson(jsonObject.toString(), Favourite.class);
        if (multitint != null) {
            try {
                // Reading the row back attaches the instance the database holds; if none is found
                // the multitint is inserted again, and Dao.create returning 0 or fewer rows makes
                // the whole parse return null.
                List<Multitint> multitints = multitintDao.queryForEq(Strings.id, multitint.getId());
                if (multitints.size() > 0) {
                    favourite.multitint = multitints.get(0);
                } else {
                    int id = multitintDao.create(multitint);
                    if (id <= 0) {
                        return null;
                    }
                    favourite.multitint = multitint;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return favourite;
    }
}
