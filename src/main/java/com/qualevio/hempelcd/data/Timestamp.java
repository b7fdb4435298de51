/*
 * Records a timestamp per key in the timestamps table, keyed by tableName. Callers normalise a
 * query URL with prepareQueryForTimestamp, read the stored value with getTimestampFor, and store a
 * new one with save, which inserts or replaces the row for that key.
 */
package com.qualevio.hempelcd.data;

import com.qualevio.hempelcd.database.DatabaseManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import okhttp3.HttpUrl;

@DatabaseTable(tableName = "timestamps")
public class Timestamp {
    @DatabaseField(id = true)
    String tableName;
    @DatabaseField
    public long timestamp;

    public Timestamp(String tableName, long timestamp) {
        this.tableName = tableName;
        this.timestamp = timestamp;
    }

    public Timestamp() {

    }

    /**
     * Drops the paging parameters so every page of one query maps to one key. For example,
     * brand=3&currentPage=2&itemPerPage=20 becomes brand=3.
     */
    public static String prepareQueryForTimestamp(HttpUrl queryURL) {
        HttpUrl.Builder builder = queryURL.newBuilder();
        builder.removeAllQueryParameters("currentPage");
        builder.removeAllQueryParameters("itemPerPage");
        return builder.build().toString();
    }

    /**
     * Returns null when no row matches or the query fails. tableName is the id column, so at most
     * one row can match.
     */
    public static Long getTimestampFor(String query) {
        Dao<Timestamp, String> timestampDao = DatabaseManager.getCurrentInstance().getClassDao(Timestamp.class);
        QueryBuilder<Timestamp, String> queryBuilder = timestampDao.queryBuilder();
        try {
            queryBuilder.where().eq("tableName", query);
            List<Timestamp> list = timestampDao.query(queryBuilder.prepare());
            if (!list.isEmpty())
                return list.get(0).timestamp;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate inserts a new key or overwrites the timestamp of an existing one. A failure
     * is only printed.
     */
    public void save() {
        try {
            DatabaseManager.dao(Timestamp.class).createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
