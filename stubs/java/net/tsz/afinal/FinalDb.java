/*
 * Replacement for the afinal library's FinalDb (not the original library): written for this
 * project from what its callers use. It really stores the entity classes in SQLite:
 * - every non-static, non-transient field is a column of the same name (String -> TEXT;
 *   int/Integer/long/Long/short/Short/boolean/Boolean -> INTEGER; float/Float/double/Double ->
 *   REAL; java.util.Date -> INTEGER millis); fields of other types are not stored;
 * - the field "id" (or "_id") of type int/Integer/long/Long is the primary key, autoincrement,
 *   filled in on save;
 * - the table is @Table(name) of the class, else the class's simple name, created on first use.
 * Where clauses, order-by clauses and SQL given by the callers are used as given; the values this
 * class puts into SQL itself go in as bound parameters.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 以实体类读写 SQLite 数据库
 */
public class FinalDb {
	private static final String TAG = "FinalDb";

	/**
	 * 数据库版本升高时调用
	 */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteOpenHelper helper;
	private final boolean isDebug;
	/** tables already created (or found) through this FinalDb */
	private final HashSet<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName, boolean isDebug,
			int dbVersion, final DbUpdateListener listener) {
		this.isDebug = isDebug;
		this.helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created when an entity class is first used
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		// open now, so that a version change reaches the listener at once
		helper.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName,
			boolean isDebug, int dbVersion, DbUpdateListener dbUpdateListener) {
		return new FinalDb(context, dbName, isDebug, dbVersion,
				dbUpdateListener);
	}

	/**
	 * 保存实体, 保存后主键字段为新行的 id
	 */
	public void save(Object entity) {
		SQLiteDatabase db = openTable(entity.getClass());
		insert(db, entity);
	}

	/**
	 * 在一个事务中保存多个实体
	 */
	public void saveBatch(Object[] entities) {
		if (entities == null || entities.length == 0) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				openTable(entity.getClass());
				insert(db, entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 按主键删除实体
	 */
	public void delete(Object entity) {
		SQLiteDatabase db = openTable(entity.getClass());
		Field idField = idField(entity.getClass());
		String table = tableName(entity.getClass());
		debug("DELETE FROM " + table + " WHERE " + idField.getName());
		db.delete(table, idField.getName() + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
	}

	/**
	 * 按条件删除, 条件为空时删除全部
	 */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		SQLiteDatabase db = openTable(clazz);
		String where = isEmpty(strWhere) ? null : strWhere;
		debug("DELETE FROM " + tableName(clazz) + " WHERE " + where);
		db.delete(tableName(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere,
			String orderBy) {
		SQLiteDatabase db = openTable(clazz);
		StringBuilder sql = new StringBuilder("SELECT * FROM ");
		sql.append(tableName(clazz));
		if (!isEmpty(strWhere)) {
			sql.append(" WHERE ").append(strWhere);
		}
		if (!isEmpty(orderBy)) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		debug(sql.toString());
		ArrayList<T> list = new ArrayList<T>();
		List<Field> fields = columns(clazz);
		Cursor cursor = db.rawQuery(sql.toString(), null);
		try {
			while (cursor.moveToNext()) {
				T entity = newInstance(clazz);
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						set(field, entity, readColumn(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 执行查询 SQL, 返回第一行, 没有结果时为 null
	 */
	public DbModel findDbModelBySQL(String strSQL) {
		List<DbModel> models = findDbModelListBySQL(strSQL);
		return models.isEmpty() ? null : models.get(0);
	}

	/**
	 * 执行查询 SQL, 每行一个 DbModel
	 */
	public List<DbModel> findDbModelListBySQL(String strSQL) {
		debug(strSQL);
		ArrayList<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor = helper.getWritableDatabase().rawQuery(strSQL, null);
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					model.set(cursor.getColumnName(i), cellValue(cursor, i));
				}
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ------------------------------------------------------------------

	private void debug(String sql) {
		if (isDebug) {
			Log.d(TAG, sql);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private void insert(SQLiteDatabase db, Object entity) {
		Field idField = findIdField(entity.getClass());
		ContentValues values = toValues(entity, idField);
		String table = tableName(entity.getClass());
		debug("INSERT INTO " + table + " " + values);
		long rowId = db.insertOrThrow(table, null, values);
		if (idField != null) {
			Class<?> type = idField.getType();
			if (type == int.class || type == Integer.class) {
				set(idField, entity, Integer.valueOf((int) rowId));
			} else {
				set(idField, entity, Long.valueOf(rowId));
			}
		}
	}

	/** the writable database, with the entity's table created when this is its first use */
	private SQLiteDatabase openTable(Class<?> clazz) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = tableName(clazz);
		synchronized (checkedTables) {
			if (!checkedTables.contains(table)) {
				String sql = createTableSql(clazz, table);
				debug(sql);
				db.execSQL(sql);
				checkedTables.add(table);
			}
		}
		return db;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && !isEmpty(table.name())) {
			return table.name();
		}
		return clazz.getSimpleName();
	}

	private static String createTableSql(Class<?> clazz, String table) {
		Field idField = findIdField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(table).append(" (");
		boolean first = true;
		if (idField != null) {
			sql.append(idField.getName()).append(
					" INTEGER PRIMARY KEY AUTOINCREMENT");
			first = false;
		}
		for (Field field : columns(clazz)) {
			if (field.equals(idField)) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			sql.append(field.getName()).append(' ')
					.append(sqlType(field.getType()));
			first = false;
		}
		sql.append(")");
		return sql.toString();
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class
				|| type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static boolean isColumnType(Class<?> type) {
		return type == String.class || type == int.class
				|| type == Integer.class || type == long.class
				|| type == Long.class || type == short.class
				|| type == Short.class || type == boolean.class
				|| type == Boolean.class || type == float.class
				|| type == Float.class || type == double.class
				|| type == Double.class || type == Date.class;
	}

	/** the stored fields of the class and its superclasses */
	private static List<Field> columns(Class<?> clazz) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c
				.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
						|| field.isSynthetic() || !isColumnType(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field findIdField(Class<?> clazz) {
		for (Field field : columns(clazz)) {
			Class<?> type = field.getType();
			if ((field.getName().equals("id") || field.getName().equals("_id"))
					&& (type == int.class || type == Integer.class
							|| type == long.class || type == Long.class)) {
				return field;
			}
		}
		return null;
	}

	private static Field idField(Class<?> clazz) {
		Field idField = findIdField(clazz);
		if (idField == null) {
			throw new IllegalStateException(clazz.getName() + " has no id field");
		}
		return idField;
	}

	/** every column except the primary key */
	private static ContentValues toValues(Object entity, Field idField) {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			if (field.equals(idField)) {
				continue;
			}
			String name = field.getName();
			Object value = get(field, entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value).booleanValue() ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(name, ((Date) value).getTime());
			} else if (value instanceof Float || value instanceof Double) {
				values.put(name, ((Number) value).doubleValue());
			} else {
				values.put(name, ((Number) value).longValue());
			}
		}
		return values;
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (cursor.isNull(index)) {
			return type.isPrimitive() ? defaultValue(type) : null;
		}
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(cursor.getInt(index));
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(cursor.getLong(index));
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf(cursor.getShort(index));
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(cursor.getInt(index) != 0);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(cursor.getFloat(index));
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(cursor.getDouble(index));
		}
		return new Date(cursor.getLong(index));
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == int.class) {
			return Integer.valueOf(0);
		}
		if (type == long.class) {
			return Long.valueOf(0);
		}
		if (type == short.class) {
			return Short.valueOf((short) 0);
		}
		if (type == float.class) {
			return Float.valueOf(0);
		}
		return Double.valueOf(0);
	}

	private static Object cellValue(Cursor cursor, int index) {
		switch (cursor.getType(index)) {
		case Cursor.FIELD_TYPE_NULL:
			return null;
		case Cursor.FIELD_TYPE_INTEGER:
			return Long.valueOf(cursor.getLong(index));
		case Cursor.FIELD_TYPE_FLOAT:
			return Double.valueOf(cursor.getDouble(index));
		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(index);
		default:
			return cursor.getString(index);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> constructor = clazz
					.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + clazz.getName(), e);
		}
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
