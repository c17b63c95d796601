package com.valvilor.net;

public class CallData {

	public static String cmd = null;
	public static String result= null;
	public static String resstr= null;
	public static String callsn= null;
	public static String cee= null;
	
	public static void save(String[] data){
		cmd = data[0];
		result = data[1];
		resstr = data[2];
		callsn = data[3];
		cee = data[4];
	}
	
}
