/*
 * Stores a login reply's nine positional fields in static fields. save needs at least nine
 * elements, and the fifth and sixth must parse as ints.
 */
package com.valvilor.net;

/**
 * 类功能描述 ：记录登陆返回的数据 LoginData.java
 * 
 */
public class LoginData {
	
	/** 返回命令名 */
	public static String cmd;
	/** 返回结果码 */
	public static String result;
	/** 返回的session */
	public static String session;
	/** 返回码描述 */
	public static String resstr;
	/** 软件最新版本 */
	public static int lver;
	/** 帮助文档最新版本 */
	public static int hver;
	/** 注册手机号 */
	public static String regtel;
	/** 登录的平台帐号*/
	public static String user;
	/** 平台验证登录的密码*/
	public static String pwd;
	
	public static void save(String[] datas) {
		cmd= datas[0];
		result= datas[1];
		session=datas[2];
		resstr=datas[3];
		// A non-numeric version string throws NumberFormatException after the earlier fields are
		// already overwritten.
		lver=Integer.parseInt(datas[4]);
		hver=Integer.parseInt(datas[5]);
		regtel=datas[6];
		user=datas[7];
		pwd=datas[8];
	}
}
