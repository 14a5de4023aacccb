// Replacement for xUtils 2's query selector: one where condition, a group-by and one selected column.
package com.lidroid.xutils.db.b;

public class f {
    private final Class<?> type;
    private String where;
    private String op;
    private Object value;
    private String groupBy;
    private String column;

    private f(Class<?> type) {
        this.type = type;
    }

    public static f a(Class<?> type) {
        return new f(type);
    }

    public f a(String column, String op, Object value) {
        this.where = column;
        this.op = op;
        this.value = value;
        return this;
    }

    // first call: group by this column; second call: select this column
    public f a(String column) {
        if (groupBy == null)
            groupBy = column;
        else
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
