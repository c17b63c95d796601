/*
 * Reads the device's last known network location once, turns it into a province-and-city string
 * with Geocoder, then tests whether each character of a given string occurs somewhere in that
 * place text. The lookup runs in the constructor, so an instance reflects the location at the time
 * it was built. isShowRome only compares the two stored strings.
 */
package com.bradano.anycall.timecall;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 判断当前地址中是否包含指定字符串中的所有字符
 */
public class IsRome {
	String mGSD = "";// 需要匹配的字符
	/**
	 * Starts as "" and stays so when geocoding returns nothing or throws, so a non-empty mGSD then
	 * never matches.
	 */
	String mGoolMap = "";// 定位获取的当前地址信息
	private double latitude = 0.0;
	private double longitude = 0.0;
	private Context context;

	/**
	 * 初始化
	 */
	public IsRome(Context context, String str) {
		this.context = context;
		mGSD = str;
		// 获得获取当前位置信息
		mGoolMap = settextend();
	}

	/**
	 * Checks characters one by one, not as a substring: "AB" matches the place text "BCA" because
	 * both letters occur, and order and repeats are ignored. The loop stops at the first missing
	 * character; an empty or null mGSD gives true.
	 */
	public boolean isShowRome() {
		boolean flag = true;
		if (!TextUtils.isEmpty(mGSD)) {
			char[] REGEX_STR = mGSD.toCharArray();
			char[] REGEX_STR1 = mGoolMap.toCharArray();
			for (int i = 0; i < REGEX_STR.length; i++) {
				boolean f = isTrue(REGEX_STR1, REGEX_STR[i]);
				if (!f) {
					flag = false;
					break;
				} else {
					flag = true;
				}
			}
			if (flag) {
				System.out.println("-----xt------------");
				flag = true;
			} else {
				System.out.println("-----bt------------");
				flag = false;
			}
		} else
			flag = true;
		return flag;
	}

	/**
	 * Linear scan that returns true at the first equal character; an empty array gives false.
	 */
	public boolean isTrue(char[] c, char s) {
		boolean flag = false;// 相同为true 不同为false
		for (int i = 0; i < c.length; i++) {
			if (s == c[i]) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public String settextend() {
		Geocoder mGeocoder = new Geocoder(context, Locale.CHINA);
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location location) {
				if (location != null) {
					Log.e("Map", "Location changed : Lat: "
							+ location.getLatitude() + " Lng: "
							+ location.getLongitude());
				}
			}
		};
		// The listener is removed right after the read below, so it only logs; the result comes
		// from getLastKnownLocation, which may be null.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		locationManager.removeUpdates(locationListener);
		// On a null location the coordinates keep their earlier values, 0.0 on a new instance, and
		// the lookup below runs with those.
		if (location != null) {
			latitude = location.getLatitude(); // 纬度
			longitude = location.getLongitude(); // 经度
			System.out.println("Location end: Lat: " + latitude + " Lng: "
					+ longitude);
		} else {
			System.out.println("========location===null==========" + location);
		}
		try {
			List<Address> address = mGeocoder.getFromLocation(latitude,
					longitude, 3); // 第三个参数是返回结果数量的上限
			if (address != null && !address.isEmpty()) {
				Address addres = address.get(0);
				// Only the first of up to three results is used; a null admin area or locality is
				// concatenated as the text "null".
				mGoolMap = addres.getAdminArea() + addres.getLocality();
				System.out.println("===============>" + mGoolMap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mGoolMap;
	}
}
