/*
 * Loads the native library "fphone" at class initialisation, which backs getLocationFromJni.
 */
package com.fenrelix.aicontact.fphone;

public class PhoneNumberNative {
	public static native byte[] getLocationFromJni(String strProvince,String strFilePath);
	static{
		System.loadLibrary("fphone");
	}
}
