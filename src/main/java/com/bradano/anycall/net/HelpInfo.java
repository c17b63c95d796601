/*
 * Holds the last server reply in static fields and keeps a copy of a reply on the device. save
 * splits a result array into result and resstr, and hasConnectedServer reports whether save has
 * stored a non-null second entry.
 */
package com.bradano.anycall.net;

import android.content.Context;
import android.content.SharedPreferences;

public class HelpInfo {
	public static String result = "-1";
	public static String resstr = null;

	public static boolean hasConnectedServer() {
		return resstr != null;
	}

	/**
	 * 存储信息
	 */
	public static void save(String[] resultInfo) {
		// resultInfo needs at least two entries; index 0 goes to result and index 1 to resstr.
		result = resultInfo[0];
		resstr = resultInfo[1];
	}

	/**
	 * 在设备上进行存储
	 * 
	 * @param html
	 * @param context
	 */
	public static void storeInfo2SharedPreferences(Context context, String html) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"lastest", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit writes synchronously, and the "heloInfo" key must match the one read below.
		editor.putString("heloInfo", html);
		editor.commit();
	}

	/**
	 * 从设备上取来存储的信息
	 * 
	 * @param context
	 */
	public static String getInfoFromSharedPreferences(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"lastest", Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been stored yet.
		return sharedPreferences.getString("heloInfo", "");

	}

}
