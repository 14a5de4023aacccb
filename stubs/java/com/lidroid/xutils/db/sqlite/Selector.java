// Replacement for xUtils 2's query selector: one where condition, a group-by and one selected column.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> type;
    private String where;
    private String op;
    private Object value;
    private String groupBy;
    private String column;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    /**
     * Each call replaces the single condition; xUtils 2's Selector chains conditions with and/or
     * and can also order, limit and offset.
     */
    public Selector where(String column, String op, Object value) {
        this.where = column;
        this.op = op;
        this.value = value;
        return this;
    }

    public Selector groupBy(String column) {
        groupBy = column;
        return this;
    }

    public Selector select(String column) {
        this.column = column;
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    public String sql(String table) {
        String sql = "SELECT " + (column == null ? "*" : column) + " FROM " + table;
        if (where != null)
            sql += " WHERE " + where + " " + op + " ?";
        if (groupBy != null)
            sql += " GROUP BY " + groupBy;
        return sql;
    }

    public String[] args() {
        return where == null ? new String[0] : new String[]{String.valueOf(value)};
    }
}
