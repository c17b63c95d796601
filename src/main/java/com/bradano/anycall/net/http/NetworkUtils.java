/*
 * Static helpers inspect the active connection through ConnectivityManager and normalise APN
 * names. A wrapper hands the preferred-APN switch to APNHelper.updateApn.
 */
package com.bradano.anycall.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络连接相关工具类
 * 
 */
public class NetworkUtils {

	/**
	 * 将首选apn更改为cmnet
	 * 
	 * @param context
	 *            上下文
	 * @return apn修改成功返回true，否则false
	 */
	public static boolean cmwap2Cmnet(Context context) {
		APNHelper apn = new APNHelper();
		return apn.updateApn(context);
	}

	/**
	 * 返回当前网络是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return 如果网络正常返回TRUE，否则FALSE
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// Availability alone decides here; unlike HttpClient.isConnect, the connected state is not
		// checked.
		return (info != null && info.isAvailable());
	}

	/**
	 * 根据apn名称的前缀返回对应的标准apn名称，无法匹配时返回空字符串
	 * 
	 * @param apn
	 *            apn名称
	 * @return 标准apn名称
	 */
	public static String matchAPN(String apn) {
		String str = "";
		// The empty-string test comes first and is null-safe, so a null apn goes on to the null
		// check and returns the empty result.
		if (("").equals(apn) || apn == null) {
			return str;
		}
		// Lowercasing first makes every prefix test case-insensitive, so 'CMWAP:x' becomes
		// 'cmwap:x' and maps to 'cmwap'. The first matching prefix in the order below wins.
		apn = apn.toLowerCase();
		if (apn.startsWith("cmnet") || apn.startsWith("CMNET")) {
			return "cmnet";
		} else if (apn.startsWith("cmwap") || apn.startsWith("CMWAP")) {
			return "cmwap";
		} else if (apn.startsWith("3gwap") || apn.startsWith("3GWAP")) {
			return "3gwap";
		} else if (apn.startsWith("3gnet") || apn.startsWith("3GNET")) {
			return "3gnet";
		} else if (apn.startsWith("uninet") || apn.startsWith("UNINET")) {
			return "uninet";
		} else if (apn.startsWith("uniwap") || apn.startsWith("UNIWAP")) {
			return "uniwap";
		} else if (apn.startsWith("default") || apn.startsWith("DEFAULT")) {
			return "default";
		}
		return str;
	}

	/**
	 * 检测当前是否为WAP方式
	 * 
	 * @param context
	 *            上下文
	 * @return 如果为WAP方式返回TRUE，否则FALSE
	 */
	public static boolean isCmwap(Context context) {
		boolean isWap = false;
		ConnectivityManager cManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null) {
			String apn = info.getExtraInfo();
			if (!TextUtils.isEmpty(apn) && apn.length() >= 3) {
				// indexOf must be above 0, so 'wap' at the very start does not count: 'cmwap'
				// gives 2 and true, while 'wap' alone gives 0 and false.
				isWap = apn.toLowerCase().indexOf("wap") > 0;
			}
		}
		return isWap;
	}

	/**
	 * 检测当前是否为CMNet方式
	 * 
	 * @param context
	 *            上下文
	 * @return 如果为CMNet方式返回TRUE，否则FALSE
	 */
	public static boolean isCmnet(Context context) {
		boolean isCmnet = false;
		ConnectivityManager cManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null) {
			String apn = info.getExtraInfo();
			if (!TextUtils.isEmpty(apn) && apn.length() >= 3) {
				// The same rule applies with 'net': 'cmnet', '3gnet' and 'uninet' all give true,
				// while a name that starts with 'net' gives false.
				isCmnet = apn.toLowerCase().indexOf("net") > 0;
			}
		}
		return isCmnet;
	}
}
