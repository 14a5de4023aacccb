// Replacement for xUtils 2's SQLite column type enum.
package com.lidroid.xutils.db.b;

public enum a_2 {
    INTEGER, REAL, TEXT, BLOB
}
