/*
 * Turns download status messages into a progress notification and toasts. handleMessage switches
 * on msg.what: progress and error messages rebuild the notification from msg.arg1, while missing
 * storage and an existing file only show a toast. notification posts every update under one id, so
 * each update replaces the one before.
 */
package com.valvilor.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.valvilor.R;
import com.valvilor.Tools;

public class NotificationHandler extends Handler {
	private Context context;
	/**
	 * Its value -2 is also the progress value that notification treats as a failure.
	 */
	public static final int ERROR = -2;
	public static final int NO_SDCARD = -3;
	public static final int DOWN_LOADING = -4;
	public static final int FILE_EXISTS = -5;

	public NotificationHandler(Context context, Application application) {
		super();
		this.context = context;
	}

	public void handleMessage(Message msg) {//处理下载进度的函数
		super.handleMessage(msg);

		if (msg != null) {
			switch (msg.what) {
			case DOWN_LOADING:// 正在下载
				notification(msg.arg1);
				break;
			case ERROR:// 错误
				// context must be an Activity for these casts to succeed.
				Tools.myToast((Activity) context, "下载失败，请重新下载",
						R.drawable.toast_error);
				// The error look appears only if the sender also puts -2 in arg1; otherwise this
				// shows that value as progress.
				notification(msg.arg1);
				break;
			case NO_SDCARD:// 无法挂载到SD卡
				Tools.myToast((Activity) context, "无法挂载到SD卡",
						R.drawable.toast_net);
				break;
			case FILE_EXISTS:// 文件已存在
				Tools.myToast((Activity) context, "文件已存在", R.drawable.toast_net);
				break;
			default:
				break;
			}
		}
	}

	private void refreshState(Notification nfo, String tip, int icon,
			int progress, String text, Intent intent) {
		nfo.contentView.setTextViewText(R.id.update_text, text);
		// Max is 100, so progress is a percentage; false keeps the bar determinate.
		nfo.contentView.setProgressBar(R.id.update_progress, 100, progress,
				false);
		System.out.println(progress + " done");
		nfo.contentView.setImageViewResource(R.id.imageView1, icon);
		nfo.tickerText = tip;
		nfo.when = System.currentTimeMillis();
		// The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent across updates
		// and refreshes it with the given intent.
		nfo.contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void notification(int progress) {
		Notification nfo = new Notification(
				android.R.drawable.stat_sys_download,
				context.getString(R.string.update_download_start),
				System.currentTimeMillis());
		Intent noInstallIntent = new Intent();
		nfo.contentView = new RemoteViews(context.getPackageName(),
				R.layout.update_software);
		System.out.println("progress=" + progress);
		// The progress state is always applied first, and the checks below overwrite it for done
		// or failure. Example: 45 gives a bar at 45 and text ending in "45%".
		refreshState(nfo, context.getString(R.string.downing),
				android.R.drawable.stat_sys_download, progress,
				context.getString(R.string.update_download_progress)
						+ progress + "%", noInstallIntent);
		if (progress == 100) {
			refreshState(nfo, context.getString(R.string.update_download_done),
					android.R.drawable.stat_sys_download_done, 100,
					context.getString(R.string.update_download_done),
					noInstallIntent);
		}
		if (progress == -2) {
			refreshState(nfo, context.getString(R.string.update_download_error),
					android.R.drawable.stat_notify_error, 0,
					context.getString(R.string.update_download_error),
					noInstallIntent);
		}
		NotificationManager nnm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nnm.notify(R.string.app_name, nfo);
	}
}
