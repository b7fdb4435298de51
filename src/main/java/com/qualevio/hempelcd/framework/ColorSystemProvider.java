package com.qualevio.hempelcd.framework;

import android.content.Context;
import android.util.SparseArray;

import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.ColorSystemId;
import com.qualevio.hempelcd.database.DatabaseManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Caches color systems
 */
public final class ColorSystemProvider {
    /**
     * Keyed by color system id.
     */
    private static SparseArray<ColorSystem> systems;

    private ColorSystemProvider() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Reloads on every call, so colour systems stored since the last call are seen. A failed
     * query leaves the cache empty.
     */
    public static void init(Context context) {
        systems = new SparseArray<>();
        DatabaseManager.getInstance(context);
        try {
            List<ColorSystem> list = DatabaseManager
                    .dao(ColorSystem.class)
                    .queryForAll();

            for (ColorSystem cs : list) {
                systems.put(cs.getId(), cs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return ColorSystem or NULL
     */
    public static ColorSystem getColorSystemFor(ColorSystemId id) {
        // init must run first; before that systems is null and this throws NullPointerException.
        return systems.get(id.getSystemId());
    }

    /**
     * @return ColorSystem or NULL
     */
    public static ColorSystem getColorSystemFor(int id) {
        return systems.get(id);
    }
}
