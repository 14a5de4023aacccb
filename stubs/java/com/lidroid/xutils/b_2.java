// Replacement for xUtils 2's database helper (DbUtils): maps annotated classes to SQLite tables.
// Int field "id" is the INTEGER PRIMARY KEY AUTOINCREMENT key; other fields are columns.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.a.e;
import com.lidroid.xutils.db.a.f;
import com.lidroid.xutils.db.c.c;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public interface b {
        void a(b_2 db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;

    private b_2(SQLiteDatabase db) {
        this.db = db;
    }

    public static b_2 a(Context context, String name, int version, b upgradeListener) {
        b_2 utils = new b_2(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
        int oldVersion = utils.db.getVersion();
        if (oldVersion != 0 && oldVersion != version && upgradeListener != null)
            upgradeListener.a(utils, oldVersion, version);
        utils.db.setVersion(version);
        return utils;
    }

    // all rows of the class's table
    public <T> List<T> a(Class<T> type) throws com.lidroid.xutils.c.b {
        List<T> list = new ArrayList<>();
        try {
            if (!tableExists(type))
                return list;
            List<Field> columns = fields(type);
            Field idField = idField(type);
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName(type), null);
            try {
                while (cursor.moveToNext()) {
                    T item = type.getDeclaredConstructor().newInstance();
                    idField.setInt(item, cursor.getInt(cursor.getColumnIndex("id")));
                    for (Field field : columns) {
                        int index = cursor.getColumnIndex(columnName(field));
                        if (index >= 0 && !cursor.isNull(index))
                            field.set(item, readValue(field.getType(), cursor, index));
                    }
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new com.lidroid.xutils.c.b(e);
        }
        return list;
    }

    // save: id 0 inserts and sets the new id, otherwise replaces the row with that id
    public void a(Object item) throws com.lidroid.xutils.c.b {
        try {
            createTable(item.getClass());
            Field idField = idField(item.getClass());
            int id = idField.getInt(item);
            List<Field> columns = fields(item.getClass());
            if (id != 0)
                columns.add(0, idField);
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field field : columns) {
                names.append(names.length() == 0 ? "" : ",").append(columnName(field));
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
            SQLiteStatement statement = db.compileStatement((id == 0 ? "INSERT" : "INSERT OR REPLACE")
                    + " INTO " + tableName(item.getClass()) + " (" + names + ") VALUES (" + marks + ")");
            try {
                bind(statement, columns, item);
                long rowId = statement.executeInsert();
                if (id == 0)
                    idField.setInt(item, (int) rowId);
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            throw new com.lidroid.xutils.c.b(e);
        }
    }

    public void a(List<?> items) throws com.lidroid.xutils.c.b {
        for (Object item : items)
            a(item);
    }

    // delete the row with the item's id
    public void b(Object item) throws com.lidroid.xutils.c.b {
        try {
            createTable(item.getClass());
            db.execSQL("DELETE FROM " + tableName(item.getClass()) + " WHERE id = ?",
                    new Object[]{idField(item.getClass()).getInt(item)});
        } catch (Exception e) {
            throw new com.lidroid.xutils.c.b(e);
        }
    }

    public void b(List<?> items) throws com.lidroid.xutils.c.b {
        for (Object item : items)
            b(item);
    }

    // update the row with the item's id
    public void c(Object item) throws com.lidroid.xutils.c.b {
        try {
            createTable(item.getClass());
            List<Field> columns = fields(item.getClass());
            StringBuilder sets = new StringBuilder();
            for (Field field : columns)
                sets.append(sets.length() == 0 ? "" : ",").append(columnName(field)).append(" = ?");
            columns.add(idField(item.getClass()));
            SQLiteStatement statement = db.compileStatement("UPDATE " + tableName(item.getClass())
                    + " SET " + sets + " WHERE id = ?");
            try {
                bind(statement, columns, item);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            throw new com.lidroid.xutils.c.b(e);
        }
    }

    // raw SQL
    public void a(String sql) throws com.lidroid.xutils.c.b {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            throw new com.lidroid.xutils.c.b(e);
        }
    }

    public List<c> a(com.lidroid.xutils.db.b.f selector) throws com.lidroid.xutils.c.b {
        List<c> rows = new ArrayList<>();
        try {
            if (!tableExists(selector.getType()))
                return rows;
            Cursor cursor = db.rawQuery(selector.sql(tableName(selector.getType())), selector.args());
            try {
                while (cursor.moveToNext())
                    rows.add(new c(cursor));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new com.lidroid.xutils.c.b(e);
        }
        return rows;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.column() : field.getName();
    }

    private static Field idField(Class<?> type) throws NoSuchFieldException {
        Field field = type.getDeclaredField("id");
        field.setAccessible(true);
        return field;
    }

    // mapped columns other than id
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.isAnnotationPresent(Transient.class) || field.getName().equals("id"))
                continue;
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static e converter(Class<?> type) {
        e converter = f.get(type);
        if (converter == null)
            throw new IllegalStateException("no column converter for " + type.getName());
        return converter;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class)
            return "TEXT";
        if (type == int.class || type == long.class)
            return "INTEGER";
        return converter(type).f().name();
    }

    private static Object readValue(Class<?> type, Cursor cursor, int index) {
        if (type == String.class)
            return cursor.getString(index);
        if (type == int.class)
            return cursor.getInt(index);
        if (type == long.class)
            return cursor.getLong(index);
        return converter(type).b(cursor, index);
    }

    private static void bind(SQLiteStatement statement, List<Field> columns, Object item) throws Exception {
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            Object value = field.get(item);
            if (value != null && field.getType() != String.class && !field.getType().isPrimitive())
                value = converter(field.getType()).a(value);
            DatabaseUtils.bindObjectToProgram(statement, i + 1, value);
        }
    }

    private boolean tableExists(Class<?> type) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(type)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void createTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(type)) {
            sql.append(", ").append(columnName(field)).append(" ").append(columnType(field.getType()));
            if (field.isAnnotationPresent(NotNull.class))
                sql.append(" NOT NULL");
        }
        db.execSQL(sql.append(")").toString());
    }
}
