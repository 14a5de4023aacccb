// Replacement for xUtils 2's column converter interface (field value <-> database value).
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

/**
 * Not generic in the field type, unlike xUtils 2.
 */
public interface ColumnConverter {
    // field value -> value stored in the database
    Object fieldValue2ColumnValue(Object fieldValue);

    // stored value at the cursor's column index -> field value
    Object getFieldValue(Cursor cursor, int index);

    // string form -> field value
    Object getFieldValue(String fieldStringValue);

    // column type used in CREATE TABLE
    ColumnDbType getColumnDbType();
}
