/*
 * Keeps the latest help reply in static fields and persists help text in the "lastest" preferences
 * file under the key "heloInfo".
 */
package com.valvilor.net;

import android.content.Context;
import android.content.SharedPreferences;

public class HelpInfo {
	
	public static String result = "-1";
	public static String resstr;
	
	/**
	 * Reports a connection only once save has stored a non-null second element; result starts at
	 * "-1" until then.
	 */
	public static boolean hasConnectedServer(){
		return resstr != null;
	}
	
	public static void save(String[] datas){
		result = datas[0];
		resstr = datas[1];
	}
	
	public static String getInfoFromSharedPreferences(Context context){
		SharedPreferences sp = context.getSharedPreferences("lastest", 0);
		return sp.getString("heloInfo", "");
	}

	public static void storeInfo2SharedPreferences(Context context, String info){
		SharedPreferences sp = context.getSharedPreferences("lastest", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("heloInfo", info);
		editor.commit();
	}
	
}
