package com.bradano.anycall.constant;

import com.bradano.anycall.AnycallApplication;

/**
 * 请求时附带的公共参数
 */
public class NetConfig {

	/** 软件版本号，首次请求时从应用读取 */
	public static String versionCode = AnycallApplication.mapplication == null ? ""
			: AnycallApplication.getVersionCode();

	/** 下载渠道 */
	public static String downSource = AnycallApplication.downSource;

	/** 包名 */
	public static String pc = AnycallApplication.mapplication == null ? ""
			: AnycallApplication.getPac();

	/**
	 * 请求头中携带的值
	 */
	public static class PropertyValue {
		/** 头id */
		public static String headIDValue = "";
		/** cookie */
		public static String cookieValue = "";
	}
}
