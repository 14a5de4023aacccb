// Replacement for xUtils 2's column converter interface (field value <-> database value).
package com.lidroid.xutils.db.a;

import android.database.Cursor;

import com.lidroid.xutils.db.b.a_2;

public interface e {
    // field value -> value stored in the database
    Object a(Object fieldValue);

    // stored value at the cursor's column index -> field value
    Object b(Cursor cursor, int index);

    // string form -> field value
    Object b(String fieldStringValue);

    // column type used in CREATE TABLE
    a_2 f();
}
