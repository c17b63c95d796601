package com.bradano.anycall.utils;

import android.util.Log;

/**
 * 日志工具：out 打印到标准输出，i/v/e 经 android.util.Log 输出
 */
public class SLog {

	private SLog() {
	}

	// android.util.Log 不接受 null 消息，null 按 "null" 输出
	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void out(String msg) {
		System.out.println(msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, text(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, text(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, text(msg), tr);
	}
}
