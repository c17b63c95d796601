package com.valvilor.net;

/**
 * 类功能描述 ：记录重置密码返回的数据 RepwdData.java
 * 
 */
public class RepwdData {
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
		resstr= datas[2];
		
	}
}
