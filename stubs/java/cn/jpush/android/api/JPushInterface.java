/*
 * Stand-in for the JPush push SDK's JPushInterface (not the original SDK): the push service cannot
 * be had in this build, so no push message ever arrives. Only the members the app calls are here;
 * they do nothing, except that setAliasAndTags answers its callback with code 0 (success) on the
 * main thread.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 推送服务的替身: 不连接任何推送服务器
 */
public class JPushInterface {
	/** Bundle keys of a push notification's extras (title, text, extra data). */
	public static final String EXTRA_NOTIFICATION_TITLE = "jpush.stand_in.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "jpush.stand_in.ALERT";
	public static final String EXTRA_EXTRA = "jpush.stand_in.EXTRA";

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void onResume(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias,
			final Set<String> tags, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
