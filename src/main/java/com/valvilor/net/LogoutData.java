package com.valvilor.net;

/**
 * 类功能描述 ：记录注销返回的数据 LogoutData.java
 * 
 */
public class LogoutData {
	// 返回命令名
	public static String cmd;
	// 返回结果码
	public static String result;
	// 返回码描述
	public static String resstr;
	
	/**
	 * Needs at least three fields, or ArrayIndexOutOfBoundsException is thrown. Extra fields are
	 * ignored.
	 */
	public static void save(String[] datas) {
		cmd= datas[0];
		result= datas[1];
		resstr=datas[2];
		
	}
}
