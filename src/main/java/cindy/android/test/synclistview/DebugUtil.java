package cindy.android.test.synclistview;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugUtil {
	private static final String TAG = "SyncListView";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
