/*
 * Keeps one row per distinct segment name. On the first call to addSegment, a static
 * name-to-segment map is loaded from the table, and later calls use it to skip names already
 * stored. The map is filled only through addSegment and is shared across the process.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.database.DatabaseManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@DatabaseTable
public class Segment extends DatabaseModel {
    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
    }

    @DatabaseField
    String name;
    @DatabaseField(generatedId = true)
    int id;

    /**
     * For example, calling addSegment("A") twice saves one row, because the second call finds "A"
     * in the map.
     */
    public static void addSegment(String segmentName) {
        if (existingSegments == null)
            loadSegments();
        if (!existingSegments.containsKey(segmentName)) {
            Segment segment = new Segment(segmentName);
            segment.save();
            existingSegments.put(segmentName, segment);
        }
    }

    /**
     * If the query fails, the map stays empty, so names already in the table are saved again when
     * they are added.
     */
    private static void loadSegments() {
        existingSegments = new HashMap<>();
        try {
            Dao<Segment, Integer> segmentDao = DatabaseManager.dao(Segment.class);
            List<Segment> list = segmentDao.queryForAll();
            for (Segment s : list)
                existingSegments.put(s.name, s);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Segment() {
    }

    /**
     * Saves the row as soon as the segment is built.
     */
    private Segment(String name) {
        this.name = name;
        save();
    }

    private static Map<String, Segment> existingSegments;

    @Override
    public int getId() {
        return id;
    }
}
