/*
 * Settings screen opened from MoreActivity. It opens Q&A, caller settings and the feedback mail,
 * and runs the same version check and update download as MoreActivity. Logout clears the login
 * flag and the stored password in the userinfo preferences, then returns to LoginActivity. Back
 * presses use the same two-press exit with static flags and a two-second timer, and onDestroy
 * cancels the timer and resets those flags.
 */
package com.valvilor.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvilor.LoginActivity;
import com.valvilor.R;
import com.valvilor.Tools;
import com.valvilor.net.GetUpdateUrlData;
import com.valvilor.tab.more.QandAActivity;
import com.valvilor.tab.more.SetHostActivity;
import com.valvilor.task.DownLoadTask;
import com.valvilor.ui.MyDialog;
import com.valvilor.ui.NotificationHandler;
import com.log.SLog;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("HandlerLeak")
public class SystemSetActivity extends FinalActivity {

	@ViewInject(click = "suggest", id = R.id.suggestion)
	RelativeLayout suggest;
	@ViewInject(click = "update", id = R.id.update)
	RelativeLayout checkUpdate;
	@ViewInject(click = "getOut", id = R.id.logout)
	RelativeLayout changeUser;
	@ViewInject(click = "callerSettings", id = R.id.CallerSettings)
	RelativeLayout CallerSettings;
	@ViewInject(click = "toQandA", id = R.id.q_and_a)
	RelativeLayout toQandA;
	private MyDialog dialog;
	private SharedPreferences shared;
	TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_systemset);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
	}

	public void toQandA(View v) {
		Intent intent = new Intent(this, QandAActivity.class);
		startActivity(intent);
	}

	public void getOut(View v) {
		// commit writes at once, so the empty password is stored before LoginActivity starts;
		// MoreActivity.getBalance reads this same key.
		shared.edit().putBoolean("haveLogin", false).putString("password", "")
				.commit();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so back from the login screen does not return to
		// settings.
		finish();
	}

	public void callerSettings(View v) {
		Intent intent = new Intent(this, SetHostActivity.class);
		startActivity(intent);

	}

	public void suggest(View v) {
		// ACTION_SENDTO with a mailto URI offers only mail apps; the subject line is "feedback".
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		startActivity(it);
	}

	public void update(View v) {
		SLog.out("launch=" + Tools.getVersionCode(this));
		SLog.out("latest=" + GetUpdateUrlData.latestver);
		// Exact equality means current; any other latest version, higher or lower, shows the
		// download prompt.
		if (Integer.parseInt(Tools.getVersionCode(this)) == GetUpdateUrlData.latestver) {
			dialog = new MyDialog(this, R.style.MyDialog, "软件更新",
					"您的软件目前已经是最新版本，无需更新", false);
			dialog.show();
		} else {
			dialog = new MyDialog(
					this,
					R.style.MyDialog,
					"软件更新",
					"    有新版本可以进行更新,如果你的网速较慢可以到官网下载。官网：www.app-official.example",
					"download", true);
			dialog.show();
			dialog.listen(dialogClickHandler);

		}
	}

	public Handler dialogClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Tools.myToast(SystemSetActivity.this, "开始下载，请稍后",
						R.drawable.toast_net);
				// Same download as in MoreActivity: version 13 saves 365call13.apk with the folder
				// "365Update/".
				new DownLoadTask(
						SystemSetActivity.this,
						GetUpdateUrlData.urlstr,
						"365Update/",
						"365call" + GetUpdateUrlData.latestver + ".apk",
						new NotificationHandler(SystemSetActivity.this,
								getApplication())).execute();
			}
			// Runs for every message, so any code other than 0 just closes the dialog.
			dialog.dismiss();
		}
	};

	/**
	 * 重写onKeyDown方法，设置退出程序
	 */
	private static Boolean isExit = false;
	/**
	 * Shared with every instance; isExit arms the second press and hasTask blocks a second reset
	 * schedule.
	 */
	private static Boolean hasTask = false;
	Timer tExit = new Timer();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 连按两次返回键退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Tools.myToast(this, "再按一次退出", 0);
				if (!hasTask) {
					hasTask = true;
					beginNextTask();
				}
			} else {
				this.finish();
			}
		}
		return false;
	}

	/**
	 * Cancels any earlier reset, then clears both flags 2000 ms after the first press on tExit's
	 * thread.
	 */
	private void beginNextTask() {
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		tExit.schedule(task, 2000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer drops any pending reset, so the static flags are cleared here;
		// otherwise a later instance could start with isExit true and finish on its first back
		// press.
		tExit.cancel();
		isExit = false;
		hasTask = false;
		super.onDestroy();
	}

}
