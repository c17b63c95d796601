/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not the original SDK): the analytics
 * service cannot be had in this build. Only the members the app calls are here; they record and
 * send nothing.
 */
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

/**
 * 统计服务的替身: 不记录也不发送任何事件
 */
public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId,
			Map<String, String> attributes) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}
}
