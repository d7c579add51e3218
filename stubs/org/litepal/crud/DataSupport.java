/*
 * A small stand-in replacement for LitePal 1.x's org.litepal.crud.DataSupport, written for this
 * project because LitePal is not served here. It is not LitePal's code: it keeps only the members
 * the app calls, with LitePal's signatures, over Android's own SQLite (see org.litepal.LitePal,
 * whose initialize(Context) must run first).
 *
 * One table per entity class, named by its simple class name. Its columns are the entity's own
 * fields and those of its superclasses below DataSupport (not static, not transient): int, long,
 * short, byte, boolean and their boxes and java.util.Date (millis) as INTEGER, float and double
 * as REAL, String as TEXT; collections and other objects are not stored. The column "id" is
 * INTEGER PRIMARY KEY AUTOINCREMENT, and an entity field named id (int or long) holds the row id.
 * Tables are made on first use, so a class never saved counts 0 and finds nothing. Every value
 * is bound as a parameter. All calls share one lock, so they may come from any thread.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {
    private static final String TAG = "DataSupport";

    /** Column of the row id in every table. */
    static final String ID = "id";

    private static final Map<Class<?>, List<Field>> sFieldCache = new HashMap<>();

    /**
     * The row id, for an entity without an id field of its own. Transient, so Serializable
     * entities carry only their own fields.
     */
    private transient long baseObjId;

    public DataSupport() {
    }

    // ------------------------------------------------------------------ static API

    /**
     * conditions[0] is the WHERE clause with ? placeholders, the rest are its arguments, for
     * example where("groupId=? and date>0", "5").
     */
    public static synchronized ClusterQuery where(String... conditions) {
        checkConditions(conditions);
        ClusterQuery query = new ClusterQuery();
        query.mConditions = conditions;
        return query;
    }

    public static synchronized ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.mOrderBy = column;
        return query;
    }

    /** The row with the highest id, or null when the table is empty. */
    public static synchronized <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, ID + " desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows in id order, or only the rows with the given ids. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, ID, null);
        }
        StringBuilder where = new StringBuilder(ID + " in (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(")");
        return query(modelClass, where.toString(), args, ID, null);
    }

    public static synchronized int count(Class<?> modelClass) {
        SQLiteDatabase db = database(modelClass);
        return (int) DatabaseUtils.queryNumEntries(db, tableName(modelClass));
    }

    /** Deletes all rows, or those matching conditions (clause, then arguments). */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        checkConditions(conditions);
        SQLiteDatabase db = database(modelClass);
        return db.delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    /** Writes the given column values into the row with this id; returns the rows changed. */
    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        SQLiteDatabase db = database(modelClass);
        return db.update(tableName(modelClass), values, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** save() for each entity, in one transaction. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                ((DataSupport) model).saveRow();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ instance API

    /**
     * Inserts this entity, or updates its row when it already has one. After an insert the new
     * row id is in the entity's id field. Returns false if the database refused it.
     */
    public boolean save() {
        synchronized (DataSupport.class) {
            try {
                saveRow();
                return true;
            } catch (android.database.SQLException e) {
                Log.e(TAG, "save failed: " + getClass().getSimpleName(), e);
                return false;
            }
        }
    }

    /** Deletes this entity's row; returns the rows deleted (0 if it was never saved). */
    public int delete() {
        synchronized (DataSupport.class) {
            long id = rowId();
            if (id <= 0) {
                return 0;
            }
            SQLiteDatabase db = database(getClass());
            int rows = db.delete(tableName(getClass()), ID + " = ?", new String[]{String.valueOf(id)});
            baseObjId = 0;
            return rows;
        }
    }

    // ------------------------------------------------------------------ internals

    private void saveRow() {
        Class<?> modelClass = getClass();
        SQLiteDatabase db = database(modelClass);
        String table = tableName(modelClass);
        ContentValues values = toContentValues(this);
        long id = rowId();
        if (id > 0) {
            int rows = db.update(table, values, ID + " = ?", new String[]{String.valueOf(id)});
            if (rows > 0) {
                return;
            }
        }
        long newId = db.insertOrThrow(table, null, values);
        setRowId(this, newId);
    }

    private long rowId() {
        Field idField = idField(getClass());
        if (idField != null) {
            try {
                return ((Number) idField.get(this)).longValue();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return baseObjId;
    }

    static void setRowId(Object model, long id) {
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = id;
        }
        Field idField = idField(model.getClass());
        if (idField == null) {
            return;
        }
        try {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(model, (int) id);
            } else {
                idField.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The database, with this class's table made if it is not there yet. */
    static SQLiteDatabase database(Class<?> modelClass) {
        String table = tableName(modelClass);
        if (!LitePal.hasTable(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (\""
                    + ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(modelClass)) {
                if (field.getName().equalsIgnoreCase(ID)) {
                    continue;
                }
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
            sql.append(")");
            LitePal.ensureTable(table, sql.toString());
        }
        return LitePal.getDatabase();
    }

    /** The stored fields of the class and its superclasses below DataSupport, id included. */
    static List<Field> columnFields(Class<?> modelClass) {
        synchronized (sFieldCache) {
            List<Field> fields = sFieldCache.get(modelClass);
            if (fields != null) {
                return fields;
            }
            fields = new ArrayList<>();
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class;
                 c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    if (sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            sFieldCache.put(modelClass, fields);
            return fields;
        }
    }

    /** The entity's own id field (int or long), or null if it has none. */
    static Field idField(Class<?> modelClass) {
        for (Field field : columnFields(modelClass)) {
            if (field.getName().equalsIgnoreCase(ID)) {
                Class<?> t = field.getType();
                if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
                    return field;
                }
            }
        }
        return null;
    }

    static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class
                || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues toContentValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                String name = field.getName();
                if (name.equalsIgnoreCase(ID)) {
                    continue;
                }
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Short) {
                    values.put(name, (Short) value);
                } else if (value instanceof Byte) {
                    values.put(name, (Byte) value);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Runs a SELECT * and turns each row into a new entity made by its no-arg constructor. */
    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy, String limit) {
        SQLiteDatabase db = database(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(tableName(modelClass), null, where, args, null, null, orderBy, limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columnFields(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        continue;
                    }
                    readField(cursor, index, field, model);
                }
                setRowId(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + modelClass.getName()
                    + " (it needs a no-arg constructor)", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void readField(Cursor cursor, int index, Field field, Object model)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        boolean isNull = cursor.isNull(index);
        if (isNull && !type.isPrimitive()) {
            field.set(model, null);
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == Date.class) {
            field.set(model, new Date(cursor.getLong(index)));
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        }
    }

    /** Throws when the number of ? in the clause is not the number of arguments given. */
    static void checkConditions(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return;
        }
        String clause = conditions[0];
        int marks = 0;
        if (clause != null) {
            for (int i = 0; i < clause.length(); i++) {
                if (clause.charAt(i) == '?') {
                    marks++;
                }
            }
        }
        if (marks != conditions.length - 1) {
            throw new IllegalArgumentException("The parameters in conditions are incorrect: "
                    + marks + " placeholders for " + (conditions.length - 1) + " arguments in \"" + clause + "\"");
        }
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
