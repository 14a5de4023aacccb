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
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call opens a new instance, and a version change without a listener only records the new
     * version; xUtils's create reuses one instance per database name and drops all tables in that
     * case.
     */
    public static DbUtils create(Context context, String name, int version, DbUpgradeListener upgradeListener) {
        DbUtils utils = new DbUtils(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
        int oldVersion = utils.db.getVersion();
        if (oldVersion != 0 && oldVersion != version && upgradeListener != null)
            upgradeListener.onUpgrade(utils, oldVersion, version);
        utils.db.setVersion(version);
        return utils;
    }

    // all rows of the class's table
    public <T> List<T> findAll(Class<T> type) throws DbException {
        List<T> list = new ArrayList<>();
        try {
            // Gives an empty list when the table is missing, where xUtils's findAll gives null.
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
            throw new DbException(e);
        }
        return list;
    }

    // save: id 0 inserts and sets the new id, otherwise replaces the row with that id
    public void saveOrUpdate(Object item) throws DbException {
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
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> items) throws DbException {
        for (Object item : items)
            saveOrUpdate(item);
    }

    // delete the row with the item's id
    public void delete(Object item) throws DbException {
        try {
            createTable(item.getClass());
            db.execSQL("DELETE FROM " + tableName(item.getClass()) + " WHERE id = ?",
                    new Object[]{idField(item.getClass()).getInt(item)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> items) throws DbException {
        for (Object item : items)
            delete(item);
    }

    // update the row with the item's id
    public void update(Object item) throws DbException {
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
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public List<DbModel> findDbModelAll(Selector selector) throws DbException {
        List<DbModel> rows = new ArrayList<>();
        try {
            if (!tableExists(selector.getType()))
                return rows;
            Cursor cursor = db.rawQuery(selector.sql(tableName(selector.getType())), selector.args());
            try {
                while (cursor.moveToNext())
                    rows.add(new DbModel(cursor));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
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

    private static ColumnConverter converter(Class<?> type) {
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter == null)
            throw new IllegalStateException("no column converter for " + type.getName());
        return converter;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class)
            return "TEXT";
        if (type == int.class || type == long.class)
            return "INTEGER";
        return converter(type).getColumnDbType().name();
    }

    private static Object readValue(Class<?> type, Cursor cursor, int index) {
        if (type == String.class)
            return cursor.getString(index);
        if (type == int.class)
            return cursor.getInt(index);
        if (type == long.class)
            return cursor.getLong(index);
        return converter(type).getFieldValue(cursor, index);
    }

    private static void bind(SQLiteStatement statement, List<Field> columns, Object item) throws Exception {
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            Object value = field.get(item);
            if (value != null && field.getType() != String.class && !field.getType().isPrimitive())
                value = converter(field.getType()).fieldValue2ColumnValue(value);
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
