/*
 * Holds one update-URL reply in static fields. save fills them by position from an array of at
 * least five strings, and the fourth must parse as an int.
 */
package com.valvilor.net;

/**
 * 类功能描述 ：记录获取更新URL返回的数据 GetUpdateUrlData.java
 * 
 */
public class GetUpdateUrlData {
	/** 返回命令名 */
	public static String cmd;
	/** 返回结果码 */
	public static String result;
	/** 返回码描述 */
	public static String resstr;
	/** 最新版本 */
	public static int latestver;
	/** 软件包下载地址 */
	public static String urlstr;

	public static void save(String[] datas) {
		cmd= datas[0];
		result= datas[1];
		resstr=datas[2];
		latestver=Integer.parseInt(datas[3]);
		urlstr=datas[4];
	}
}
