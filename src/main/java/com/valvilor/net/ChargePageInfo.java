package com.valvilor.net;

import android.content.Context;
import android.content.SharedPreferences;

public class ChargePageInfo {
	public static String result = "-1";
	public static String resstr;
	public static boolean hasConnectedServer(){
		return ChargePageInfo.resstr!=null;
	}
	public static void save(String[] data){
		ChargePageInfo.result = data[0];
		ChargePageInfo.resstr = data[1];
	}
	
	//从本地文件获得充值信息
	public static String getInfoFromSharedPreferences(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("lastest", Context.MODE_PRIVATE);
		return sharedPreferences.getString("chargeInfo", "");
	}
	//从服务器获得的信息存储到本地文件
	public static void storeInfo2SharedPreferences(Context context,String html){
		SharedPreferences sharedPreferences = context.getSharedPreferences("lastest", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("chargeInfo", html);
		edit.commit();
	}
	
	
}
