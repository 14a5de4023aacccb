// Replacement for xUtils 2's query result row (column name -> string value).
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DbModel {
    /**
     * Values only as strings; xUtils 2 adds typed getters.
     */
    private final Map<String, String> values = new HashMap<>();

    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++)
            values.put(cursor.getColumnName(i), cursor.getString(i));
    }

    public String getString(String column) {
        return values.get(column);
    }
}
