/*
 * Every call opens and closes litepal.db and runs CREATE TABLE IF NOT EXISTS for the model, so a
 * field added later never gets a column. LitePal instead takes the database name and the mapped
 * classes from litepal.xml and builds their tables when the database is created.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for LitePal's DataSupport (LitePal is served by no registry here).
 * A model's table is named after its class, with one column per field and its long id field as
 * the primary key; the table is created when first used.
 */
public class DataSupport {
    private static final String DATABASE = "litepal.db";

    public boolean save() {
        SQLiteDatabase db = open(getClass());
        try {
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = "\"" + field.getName() + "\"";
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            long id = db.insert(table(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            idField.setLong(this, id);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }

    /**
     * Every row as an object, in insertion order.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = open(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table(modelClass), null, null, null, null, null, "id")) {
            List<Field> fields = columns(modelClass);
            Field idField = modelClass.getDeclaredField("id");
            idField.setAccessible(true);
            fields.add(idField);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(column)) {
                        continue;
                    } else if (type == int.class || type == Integer.class) {
                        field.set(model, cursor.getInt(column));
                    } else if (type == long.class || type == Long.class) {
                        field.set(model, cursor.getLong(column));
                    } else {
                        field.set(model, cursor.getString(column));
                    }
                }
                result.add(model);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        SQLiteDatabase db = open(modelClass);
        try {
            ContentValues quoted = new ContentValues();
            for (String key : values.keySet()) {
                Object value = values.get(key);
                quoted.put("\"" + key + "\"", value == null ? null : value.toString());
            }
            return db.update(table(modelClass), quoted, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    public static int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = open(modelClass);
        try {
            return db.delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    private static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = LitePalApplication.getContext().openOrCreateDatabase(DATABASE, 0, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            boolean integer = type == int.class || type == long.class || type == Integer.class || type == Long.class;
            sql.append(", \"").append(field.getName()).append("\" ").append(integer ? "INTEGER" : "TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /**
     * The model's own fields, less id, which is the primary key.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.getName().equals("id")) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
