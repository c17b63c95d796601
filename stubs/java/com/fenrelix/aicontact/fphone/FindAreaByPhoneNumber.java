/*
 * Replacement for the phone-area library's FindAreaByPhoneNumber (not the original library): the
 * original reads its data through the native library "fphone" (PhoneNumberNative), which this
 * build cannot have, so this class never touches PhoneNumberNative. It answers from the small
 * prefix table prefix.txt shipped beside it on the class path.
 */
package com.fenrelix.aicontact.fphone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import android.content.Context;
import android.util.Log;

/**
 * 号码归属地查询: 返回地区文字(如 "北京", "广东深圳"), 未知时为 ""
 */
public class FindAreaByPhoneNumber {
	private static final String TAG = "FindAreaByPhoneNumber";
	private static HashMap<String, String> prefixes;

	/**
	 * 号码的归属地; 固话按区号(含 0), 手机按前 7 位查表, 查不到时为 ""
	 */
	public static String getAreaInfo(String number, Context context) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (digits.startsWith("86") && digits.length() == 13) {
			digits = digits.substring(2);
		}
		HashMap<String, String> table = table();
		String area = null;
		if (digits.startsWith("1") && digits.length() >= 7) {
			area = table.get(digits.substring(0, 7));
		} else if (digits.startsWith("0")) {
			if (digits.length() >= 4) {
				area = table.get(digits.substring(0, 4));
			}
			if (area == null && digits.length() >= 3) {
				area = table.get(digits.substring(0, 3));
			}
		}
		return area == null ? "" : area;
	}

	private static synchronized HashMap<String, String> table() {
		if (prefixes == null) {
			prefixes = new HashMap<String, String>();
			InputStream in = FindAreaByPhoneNumber.class
					.getResourceAsStream("prefix.txt");
			if (in == null) {
				Log.w(TAG, "prefix.txt not found");
				return prefixes;
			}
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] parts = line.split("\\s+", 2);
					if (parts.length == 2) {
						prefixes.put(parts[0], parts[1].trim());
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "cannot read prefix.txt", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return prefixes;
	}
}
