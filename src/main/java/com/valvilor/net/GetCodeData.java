package com.valvilor.net;

public class GetCodeData {

	public static String cmd = null;
	public static int result;
	public static String resstr;
	
	public static void save(String[] data){
		cmd = data[0];
		result = Integer.valueOf(data[1]);
		resstr = data[2];
	}
	
}
