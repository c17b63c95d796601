/*
 * Replacement for the afinal library's DbModel (not the original library): written for this
 * project. One row of a FinalDb.findDbModelBySQL / findDbModelListBySQL result, keyed by the
 * column names (or aliases) of the query.
 */
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

/**
 * 查询结果中的一行, 以列名(或别名)取值
 */
public class DbModel {
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public void set(String column, Object value) {
		values.put(column, value);
	}

	/** The column's text, null when the column is NULL or absent. */
	public String getString(String column) {
		Object value = values.get(column);
		return value == null ? null : String.valueOf(value);
	}

	/** The column's number, 0 when the column is NULL or absent. */
	public int getInt(String column) {
		Object value = values.get(column);
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}
}
