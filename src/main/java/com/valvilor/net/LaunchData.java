/*
 * Holds one shared static int flag, updata, initially 1.
 */
package com.valvilor.net;

public class LaunchData {
	
	public static int updata = 1;
	
}
