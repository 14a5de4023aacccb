// Replacement for xUtils 2's query result row (column name -> string value).
package com.lidroid.xutils.db.c;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class c {
    private final Map<String, String> values = new HashMap<>();

    public c(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++)
            values.put(cursor.getColumnName(i), cursor.getString(i));
    }

    public String a(String column) {
        return values.get(column);
    }
}
