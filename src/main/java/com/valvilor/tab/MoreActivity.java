/*
 * Builds the account screen: on create it shows the stored account, writes a local share image on
 * a background thread, shows the activity row when the fetched activity flag is "1", and starts a
 * balance query. Click handlers open the charge, password, about, activity, settings and feedback
 * screens or the share grid. The balance query replies through mHandler, which shows the refresh
 * icon again and writes the balance or an error. The update check compares the installed version
 * code with the latest one and, on confirm, starts a download task. Back presses set static flags
 * that a timer resets, so a second press within two seconds finishes the screen.
 */
package com.valvilor.tab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.valvilor.R;
import com.valvilor.TEA;
import com.valvilor.Tools;
import com.valvilor.net.GetActivityData;
import com.valvilor.net.GetBalanceData;
import com.valvilor.net.GetUpdateUrlData;
import com.valvilor.tab.more.AboutActivity;
import com.valvilor.tab.more.ActiveActivity;
import com.valvilor.tab.more.ChargeActivity;
import com.valvilor.tab.more.OneKeyShareCallback;
import com.valvilor.tab.more.PasswordActivity;
import com.valvilor.task.BalanceTask;
import com.valvilor.task.DownLoadTask;
import com.valvilor.ui.MyDialog;
import com.valvilor.ui.NotificationHandler;
import com.log.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint({ "HandlerLeak", "WorldReadableFiles" })
public class MoreActivity extends FinalActivity {

	// The injection annotation finds the view by id and sends its clicks to the method named in
	// click, so that name must match a public method taking a View.
	@ViewInject(click = "chargeZone", id = R.id.chargezone)
	RelativeLayout charge;
	@ViewInject(click = "changePwd", id = R.id.modifypassword)
	RelativeLayout changePwd;
	// The pending exit-reset task, kept so beginNextTask can cancel the previous one before it
	// schedules a new one.
	TimerTask task;
	private SharedPreferences shared;
	@ViewInject(click = "share", id = R.id.share)
	RelativeLayout share;
	@ViewInject(id = R.id.usernumber)
	TextView account;
	@ViewInject(id = R.id.userbalance)
	TextView userbalance;
	@ViewInject(click = "active", id = R.id.active)
	RelativeLayout active;
	@ViewInject(click = "getBalance", id = R.id.refresh_balance)
	ImageView refreshIv;

	private MyDialog dialog;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more2);
		// Sets up the share SDK with this context before showShare can open the grid.
		AbstractWeibo.initSDK(this);

		/** 是否启用短链功能,true表示启用短链,false表示关闭短链 */
		AbstractWeibo.shortLinkTransformationSetting(true);

		// The account and the hex-encoded password are both read from this preferences file, which
		// SystemSetActivity.getOut clears on logout.
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		account.setText(shared.getString("account", ""));

		final Handler handler = new Handler();
		// Writing the icon file is disk work, so it runs off the main thread; until it finishes,
		// TEST_IMAGE may not yet hold this run's path.
		Thread thread = new Thread() {
			@Override
			public void run() {
				initImagePath();
				handler.sendEmptyMessageDelayed(1, 100);
			}
		};
		thread.start();

		/** 是否显示活动栏 */
		try {
			// GetActivityData.result is a static set elsewhere; if it is still null, equals throws
			// and the catch only logs, so the row keeps its layout visibility.
			if (GetActivityData.result.equals("1"))
				active.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			SLog.out("" + e);
		}

		// Queries on every create, so the refresh icon stays hidden until mHandler receives a
		// reply.
		getBalance();
	}

	public void suggest(View v) {
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		startActivity(it);
	}

	public void chargeZone(View v) {
		Intent intent = new Intent(this, ChargeActivity.class);
		startActivity(intent);
	}

	public void changePwd(View v) {
		Intent intent = new Intent(this, PasswordActivity.class);
		startActivity(intent);
	}

	public void about(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void active(View v) {
		Intent intent = new Intent(this, ActiveActivity.class);
		// Passes the page address held in GetActivityData.resstr to ActiveActivity under the key
		// "url".
		intent.putExtra("url", GetActivityData.resstr);
		startActivity(intent);
	}

	public void share(View v) {
		// silent false keeps the edit screen, and a null platform lets the user pick one, as the
		// showShare doc describes.
		showShare(false, null);
	}

	public void getOut(View v) {
		Intent intent = new Intent(this, SystemSetActivity.class);
		startActivity(intent);
	}

	public void update(View v) {
		SLog.out("launch=" + Tools.getVersionCode(this));
		SLog.out("latest=" + GetUpdateUrlData.latestver);
		// Only exact equality counts as current. With installed 12 and latest 12 the "already
		// newest" dialog shows; with latest 13, or 11, the download prompt shows. A version string
		// that is not an integer makes parseInt throw.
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
			// Registers dialogClickHandler, which starts the download on what == 0 and dismisses
			// this dialog for any message.
			dialog.listen(dialogClickHandler);
		}

	}

	public void getBalance(View v) {
		getBalance();
	}

	private void getBalance() {
		// Hides the refresh icon while the query runs; mHandler shows it again for every reply,
		// including errors.
		refreshIv.setVisibility(View.GONE);
		String pwd = shared.getString("password", "");
		TEA tea = new TEA();
		// The stored password is a hex string: it is turned into bytes and passed through
		// TEA.decryptByTea before it goes to BalanceTask with the account.
		pwd = tea.decryptByTea(Tools.hexStringToBytes(pwd));
		new BalanceTask(this, shared.getString("account", ""), pwd, mHandler)
				.execute();
	}

	// Created with the activity on the main thread, so it may touch views. It shows the refresh
	// icon again for every message, then switches on the code: 0 writes the balance, 111 asks for
	// a refresh, 101 and 901 show error toasts, and other codes change nothing else.
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			refreshIv.setVisibility(View.VISIBLE);

			switch (msg.what) {
			case 0:
				// The balance string is parsed as a double and multiplied by ten through
				// BigDecimal, so "1.5" shows as 15.0 minutes; a null or non-numeric balance throws
				// here.
				userbalance
						.setText(getString(R.string.remain_call_times)
								+ BigDecimal.valueOf(Double.valueOf(GetBalanceData.balance)).multiply(BigDecimal.TEN).doubleValue()
								+ "分钟");
				break;
			case 111:
				userbalance.setText("查询余额失败,请刷新");
				break;
			case 101:
				Tools.myToast(MoreActivity.this, "账号密码错误",
						R.drawable.toast_error);
				break;
			case 901:
				Tools.myToast(MoreActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			default:
				break;
			}

		}
	};

	// 关于官网连接的一个Handler
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Builds a bold 18dp text view with a link to the official site; LinkMovementMethod is
			// what makes the anchor respond to taps.
			if (msg.what == 999) {
				TextView message = new TextView(MoreActivity.this);
				message.setText(Html
						.fromHtml("更新失败<br/>请到(<a href=\"http://www.app-official.example/index.html\">http://www.app-official.example</a>)<br/>进行下载安装"));
				message.setMovementMethod(LinkMovementMethod.getInstance());
				message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				message.getPaint().setFakeBoldText(true);
				message.setPadding(7, 0, 7, 0);
			}
		}
	};

	public Handler dialogClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Tools.myToast(MoreActivity.this, "开始下载，请稍后",
						R.drawable.toast_net);
				// Downloads from GetUpdateUrlData.urlstr with the folder "365Update/" and a file
				// name carrying the latest version, so version 13 gives 365call13.apk. The
				// NotificationHandler is built on the application.
				new DownLoadTask(
						MoreActivity.this,
						GetUpdateUrlData.urlstr,
						"365Update/",
						"365call" + GetUpdateUrlData.latestver + ".apk",
						new NotificationHandler(MoreActivity.this,
								getApplication())).execute();
			}
			// Runs for every message, so any code other than 0 closes the dialog without a
			// download.
			dialog.dismiss();
		}
	};

	/**
	 * 分享
	 * 
	 * @param silent
	 *            是否跳过编辑界面
	 * @param platform
	 *            是否指定平台，null时显示平台界面
	 */
	private void showShare(boolean silent, String platform) {

		final Intent i = getShareIntent(silent, platform);
		ShareAllGird grid = new ShareAllGird(this);
		grid.show(i);
	}

	/** 获取分享用的Intent */
	private Intent getShareIntent(boolean silent, String platform) {
		/** 调用快捷分享，传入代码中设置的参数 */
		final Intent i = new Intent();

		i.putExtra("notif_icon", R.drawable.icon); // 通知栏标题图标
		i.putExtra("notif_title", "365全能通"); // 通知栏标题
		i.putExtra("title", "打电话最近我都在使用全能通，超节约电话费的"); // 分享标题

		// titleUrl是标题的网络链接
		i.putExtra("titleUrl", "http://www.app-official.example/m/download/app.apk");

		i.putExtra("text", "我正在使用全能通，新用户安装就送话费，国内拨打只要1毛，你也试用一下吧！http://www.app-home.example"); // 分享内容

		// imagePath是图片的本地路径
		i.putExtra("imagePath", TEST_IMAGE);
		i.putExtra("url", "www.app-official.example/m/download/app.apk"); // 分享详细页面
																			// url

		// thumbPath是缩略图的本地路径
		i.putExtra("thumbPath", TEST_IMAGE);
		// All three path extras use TEST_IMAGE, which is null if initImagePath failed.
		i.putExtra("appPath", TEST_IMAGE); // appPath是待分享应用程序的本地路径

		i.putExtra("comment", "分享"); // 我对内容的评论
		i.putExtra("site", "shareSDK"); // 分享此内容的网站名称

		i.putExtra("siteUrl", "www.app-official.example/m/download/app.apk"); // 分享此内容的网站地址

		// Leaves out the platform extra on null, which the showShare doc ties to showing the
		// platform chooser.
		if (null != platform) {
			i.putExtra("platform", platform);
		}

		i.putExtra("silent", silent);
		// The callback goes as a class name, because an intent extra carries values rather than
		// live objects.
		i.putExtra("callback", OneKeyShareCallback.class.getName());

		return i;
	}

	private static final String FILE_NAME = "/icon.png";
	// Static, so the path outlives this instance; initImagePath writes it on a background thread
	// and getShareIntent reads it on the main thread.
	public static String TEST_IMAGE;

	/** 初始化分享图片路径，图片不存在时由应用图标生成 */
	private void initImagePath() {
		try {
			// Uses the external storage root plus /icon.png only when storage is mounted and its
			// directory exists; otherwise it uses the app's private files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// An existing file is reused as it is, so the icon is written once per location.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} catch (Throwable e) {
					// Deletes the half-written file so a later run writes it again instead of
					// reusing it; the rethrow then reaches the outer catch.
					file.delete();
					throw new RuntimeException(e);
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure, including the rethrown one, leaves TEST_IMAGE null for later shares.
			TEST_IMAGE = null;
		}
	}

	/**
	 * 重写onKeyDown方法，设置退出程序
	 */
	private static Boolean isExit = false;
	// Static flags shared by every instance: isExit marks a first back press, and hasTask marks
	// that a reset is scheduled.
	private static Boolean hasTask = false;
	Timer tExit = new Timer();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 连按两次返回键退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press arms the exit and shows the press-again hint; a second press before
			// the timer clears isExit finishes this activity.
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

	private void beginNextTask() {
		// Cancels any earlier reset and schedules a new one 2000 ms later on tExit's thread.
		// Because hasTask blocks new schedules until the reset runs, the window counts from the
		// first press.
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

}
