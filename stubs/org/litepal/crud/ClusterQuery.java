/*
 * A small stand-in replacement for LitePal 1.x's org.litepal.crud.ClusterQuery, written for this
 * project because LitePal is not served here. It is not LitePal's code: it keeps only the query
 * chain the app calls (order, limit, find, min, max) after DataSupport.where or DataSupport.order.
 */
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ClusterQuery {

    /** conditions[0] is the WHERE clause, the rest its arguments; null for no WHERE. */
    String[] mConditions;
    String mOrderBy;
    String mLimit;

    ClusterQuery() {
    }

    /** ORDER BY this text, for example "date" or "id desc". */
    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        synchronized (DataSupport.class) {
            return DataSupport.query(modelClass, DataSupport.clause(mConditions),
                    DataSupport.args(mConditions), mOrderBy, mLimit);
        }
    }

    /**
     * The smallest value of the column among the matching rows, read as columnType (for example
     * long.class); 0 when no row matches.
     */
    public <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("min", modelClass, columnName, columnType);
    }

    /** As min, for the largest value. */
    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("max", modelClass, columnName, columnType);
    }

    @SuppressWarnings("unchecked")
    private <T> T aggregate(String function, Class<?> modelClass, String columnName, Class<T> columnType) {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = DataSupport.database(modelClass);
            String sql = "SELECT " + function + "(" + columnName + ") FROM " + DataSupport.tableName(modelClass);
            String where = DataSupport.clause(mConditions);
            if (where != null) {
                sql += " WHERE " + where;
            }
            Cursor cursor = db.rawQuery(sql, DataSupport.args(mConditions));
            try {
                boolean has = cursor.moveToFirst();
                Object value;
                if (columnType == int.class || columnType == Integer.class) {
                    value = has ? cursor.getInt(0) : 0;
                } else if (columnType == long.class || columnType == Long.class) {
                    value = has ? cursor.getLong(0) : 0L;
                } else if (columnType == short.class || columnType == Short.class) {
                    value = has ? cursor.getShort(0) : (short) 0;
                } else if (columnType == float.class || columnType == Float.class) {
                    value = has ? cursor.getFloat(0) : 0f;
                } else if (columnType == double.class || columnType == Double.class) {
                    value = has ? cursor.getDouble(0) : 0d;
                } else if (columnType == String.class) {
                    value = has ? cursor.getString(0) : null;
                } else {
                    throw new IllegalArgumentException("unsupported column type " + columnType);
                }
                return (T) value;
            } finally {
                cursor.close();
            }
        }
    }
}
