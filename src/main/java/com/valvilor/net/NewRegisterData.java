/*
 * Stores a new-registration reply; save parses the second element into an int result code.
 */
package com.valvilor.net;

/**
 * 类功能描述 ：记录新注册返回的数据 NewRegisterData.java
 * 
 */
public class NewRegisterData {
	// 返回命令名
	public static String cmd;
	// 返回结果码
	public static int result;
	// 返回码描述
	public static String resstr;
	
	public static void save(String[] datas) {
		cmd= datas[0];
		result= Integer.valueOf(datas[1]);
		resstr= datas[2];
	}
}
