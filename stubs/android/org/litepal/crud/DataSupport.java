/*
 * Stand-in for the LitePal ORM's DataSupport: the base class of the app's stored models, mapping
 * each subclass to a table of the database that org.litepal.LitePal opens.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM over android.database.sqlite. A model's table is its class's simple name in lower
 * case, with an auto-increment id column and one column per non-static, non-transient field of
 * type int, long, boolean, double, float, String or Date (booleans as 0/1, dates as epoch
 * milliseconds), named after the field in lower case. A field named id holds the row id and is
 * filled on save and on read. A List of other models is not a column: those models are saved
 * with the owner and point at it through an {@code <owner>_id} column in their own table (for
 * example ShareUser rows carry lockerinfo_id). Tables are created, and missing columns added,
 * when a model class is first used.
 */
public class DataSupport {

    /** Row id once saved or read, 0 while unsaved; transient so Gson and serialization skip it. */
    private transient long baseObjId;

    private static SQLiteDatabase preparedFor;
    private static final Set<Class<?>> prepared = new HashSet<Class<?>>();

    /**
     * Saves this object (insert when new, else update of its row) together with the models in its
     * List fields; any failure is thrown.
     */
    public void saveThrows() {
        save(null, 0);
    }

    /**
     * Saves every object of the collection in one transaction; a failure rolls all back and is
     * thrown.
     */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T item : collection) {
                ((DataSupport) item).save(null, 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes this object's fields into the row with the given id; returns the rows changed.
     */
    public int update(long id) {
        SQLiteDatabase db = prepare(getClass());
        // Every column is written here, zeros and nulls included, while LitePal's update(id) skips
        // fields that are still at their default value.
        return updateRow(db, id, null, 0);
    }

    /**
     * Names a field that the next update writes even at its default value; this stand-in's update
     * writes every field, so nothing needs to be kept.
     */
    public void setToDefault(String fieldName) {
    }

    /**
     * Sets the given columns on every row of the model's table; returns the rows changed.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values) {
        SQLiteDatabase db = prepare(modelClass);
        return db.update(quote(tableName(modelClass)), values, null, null);
    }

    /**
     * Deletes this object's row (and the rows of the models it owns); returns the rows deleted,
     * 0 if it was never saved.
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }

    /**
     * Deletes the row with the given id (and the rows of the models it owns).
     */
    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /**
     * Deletes the rows matching conditions[0] with conditions[1..] as its ? arguments, or all
     * rows when no (or an empty) condition is given; rows of models owned by deleted rows go too.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = prepare(modelClass);
        String table = tableName(modelClass);
        int rows;
        if (conditions == null || conditions.length == 0 || TextUtils.isEmpty(conditions[0])) {
            rows = db.delete(quote(table), null, null);
        } else {
            rows = db.delete(quote(table), conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
        }
        for (Class<?> owned : ownedClasses(modelClass)) {
            db.execSQL("DELETE FROM " + quote(tableName(owned)) + " WHERE " + quote(table + "_id")
                    + " NOT IN (SELECT id FROM " + quote(table) + ")");
        }
        return rows;
    }

    /**
     * Starts a query: conditions[0] is the text after WHERE, the rest its ? arguments.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Every stored object of the model.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, null);
    }

    /**
     * Runs sql[0] with sql[1..] as its ? arguments and returns the cursor.
     */
    public static Cursor findBySQL(String... sql) {
        return LitePal.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        SQLiteDatabase db = prepare(modelClass);
        String sql = "SELECT * FROM " + quote(tableName(modelClass));
        String[] args = null;
        if (conditions != null && conditions.length > 0 && !TextUtils.isEmpty(conditions[0])) {
            sql += " WHERE " + conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            List<Field> fields = columnFields(modelClass);
            Field idField = idField(modelClass);
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T item = newInstance(modelClass);
                long id = cursor.getLong(idIndex);
                ((DataSupport) item).baseObjId = id;
                if (idField != null) {
                    setId(idField, item, id);
                }
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0) {
                        readField(field, item, cursor, index);
                    }
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- saving ----

    private void save(String linkColumn, long linkId) {
        SQLiteDatabase db = prepare(getClass());
        db.beginTransaction();
        try {
            if (baseObjId > 0) {
                updateRow(db, baseObjId, linkColumn, linkId);
            } else {
                baseObjId = insertRow(db, linkColumn, linkId);
                Field idField = idField(getClass());
                if (idField != null) {
                    setId(idField, this, baseObjId);
                }
            }
            String ownerColumn = tableName(getClass()) + "_id";
            for (Field field : ownedFields(getClass())) {
                Collection<?> owned = (Collection<?>) get(field, this);
                if (owned != null) {
                    for (Object item : owned) {
                        ((DataSupport) item).save(ownerColumn, baseObjId);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long insertRow(SQLiteDatabase db, String linkColumn, long linkId) {
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        collectValues(columns, values, linkColumn, linkId);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(quote(columns.get(i)));
            marks.append('?');
        }
        SQLiteStatement statement = db.compileStatement("INSERT INTO " + quote(tableName(getClass()))
                + " (" + names + ") VALUES (" + marks + ")");
        try {
            bind(statement, values);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private int updateRow(SQLiteDatabase db, long id, String linkColumn, long linkId) {
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        collectValues(columns, values, linkColumn, linkId);
        StringBuilder sets = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sets.append(", ");
            }
            sets.append(quote(columns.get(i))).append(" = ?");
        }
        values.add(id);
        SQLiteStatement statement = db.compileStatement("UPDATE " + quote(tableName(getClass()))
                + " SET " + sets + " WHERE id = ?");
        try {
            bind(statement, values);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private void collectValues(List<String> columns, List<Object> values, String linkColumn, long linkId) {
        for (Field field : columnFields(getClass())) {
            columns.add(columnName(field));
            values.add(get(field, this));
        }
        if (linkColumn != null) {
            columns.add(linkColumn);
            values.add(linkId);
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Date) {
                statement.bindLong(index, ((Date) value).getTime());
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    // ---- mapping ----

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** The model's own fields that are columns, from the class up to DataSupport. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id") || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals("id") && !Modifier.isStatic(field.getModifiers())
                        && (field.getType() == int.class || field.getType() == long.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** Fields holding a collection of other models, which are saved with this one. */
    private static List<Field> ownedFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && elementModel(field) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static List<Class<?>> ownedClasses(Class<?> modelClass) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Field field : ownedFields(modelClass)) {
            classes.add(elementModel(field));
        }
        return classes;
    }

    private static Class<?> elementModel(Field field) {
        if (!Collection.class.isAssignableFrom(field.getType())
                || !(field.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        Type arg = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        if (arg instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) arg)) {
            return (Class<?>) arg;
        }
        return null;
    }

    /**
     * Creates the model's table if missing and adds missing columns, including the
     * {@code <owner>_id} column in the tables of the models it owns; done once per class and
     * database.
     */
    private static synchronized SQLiteDatabase prepare(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != preparedFor) {
            prepared.clear();
            preparedFor = db;
        }
        if (prepared.contains(modelClass)) {
            return db;
        }
        prepared.add(modelClass);
        String table = tableName(modelClass);
        Map<String, String> columns = new LinkedHashMap<String, String>();
        for (Field field : columnFields(modelClass)) {
            columns.put(columnName(field), sqlType(field.getType()));
        }
        // No list of models is needed here, while LitePal builds its tables from the models listed
        // in litepal.xml.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        addMissingColumns(db, table, columns);
        for (Class<?> owned : ownedClasses(modelClass)) {
            prepare(owned);
            Map<String, String> link = new LinkedHashMap<String, String>();
            link.put(table + "_id", "INTEGER");
            addMissingColumns(db, tableName(owned), link);
        }
        return db;
    }

    private static void addMissingColumns(SQLiteDatabase db, String table, Map<String, String> columns) {
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (!existing.contains(column.getKey())) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column.getKey()) + " " + column.getValue());
            }
        }
    }

    // ---- reflection ----

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + modelClass.getName(), e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setId(Field idField, Object target, long id) {
        try {
            if (idField.getType() == int.class) {
                idField.setInt(target, (int) id);
            } else {
                idField.setLong(target, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void readField(Field field, Object target, Cursor cursor, int index) {
        Class<?> type = field.getType();
        try {
            if (type == int.class) {
                field.setInt(target, cursor.getInt(index));
            } else if (type == long.class) {
                field.setLong(target, cursor.getLong(index));
            } else if (type == boolean.class) {
                field.setBoolean(target, cursor.getInt(index) != 0);
            } else if (type == double.class) {
                field.setDouble(target, cursor.getDouble(index));
            } else if (type == float.class) {
                field.setFloat(target, cursor.getFloat(index));
            } else if (type == String.class) {
                field.set(target, cursor.getString(index));
            } else if (type == Date.class) {
                field.set(target, cursor.isNull(index) ? null : new Date(cursor.getLong(index)));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
