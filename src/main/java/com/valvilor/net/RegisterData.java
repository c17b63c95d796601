package com.valvilor.net;

/**
 * <p>
 * Title: RegisterData.java
 * </p>
 * 
 * <p>
 * Description:记录注册返回的数据
 * </p>
 *
 */
public class RegisterData {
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
