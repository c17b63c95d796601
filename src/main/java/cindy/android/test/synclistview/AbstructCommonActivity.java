package cindy.android.test.synclistview;

import android.os.Handler;
import android.os.Message;

import net.tsz.afinal.FinalActivity;

/**
 * Base activity of the list screens. sendMessage may be called from any thread; the flag is handed
 * to handleOtherMessage on the UI thread.
 */
public abstract class AbstructCommonActivity extends FinalActivity {

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleOtherMessage(msg.what);
		}
	};

	protected void sendMessage(int flag) {
		mHandler.sendEmptyMessage(flag);
	}

	/**
	 * Handles a flag sent through sendMessage, on the UI thread.
	 */
	public abstract void handleOtherMessage(int flag);
}
