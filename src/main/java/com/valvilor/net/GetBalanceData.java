package com.valvilor.net;

public class GetBalanceData {

	public static String cmd = null;
	public static String result= null;
	public static String resstr= null;
	public static String balance= null;
	
	public static void save(String[] data){
		cmd = data[0];
		result = data[1];
		resstr = data[2];
		balance = data[3];
	}
	
}
