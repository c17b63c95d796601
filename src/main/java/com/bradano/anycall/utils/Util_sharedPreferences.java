package com.bradano.anycall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项的读写，值的类型由传入的值（或默认值）决定：String、Integer、Boolean、Float、Long
 */
public class Util_sharedPreferences {

	private static final String FILE_NAME = "share_data";

	/**
	 * 保存一个设置项
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.commit();
	}

	/**
	 * 读取一个设置项，没有保存过时返回 defaultObject
	 */
	public static Object getParam(Context context, String key,
			Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			return sp.getString(key, defaultObject == null ? null
					: defaultObject.toString());
		}
	}
}
