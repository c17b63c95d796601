/*
 * A Handler that turns download status messages into toasts and a progress notification. Callers
 * post messages whose what is one of the negative constants here and whose arg1 carries a
 * percentage. handleMessage dispatches on what. notification builds a fresh notification on each
 * call and posts it under one fixed id, so each update replaces the previous one.
 */
package com.bradano.anycall.ui;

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
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;

public class NotificationHandler extends Handler {
	private Context context;

	public static final int ERROR = -2;
	public static final int NO_SDCARD = -3;//无法连接SD卡
	public static final int DOWN_LOADING = -4;// 正在下载
	public static final int FILE_EXISTS = -5;// 文件已存在

	public NotificationHandler(Context context, Application app) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg == null)
			return;
		switch (msg.what) {
		// These toasts cast context to Activity, so the handler must be built with an Activity.
		case FILE_EXISTS:
			Tools.myToast((Activity) context, "文件已存在", R.drawable.toast_net);
			break;
		case DOWN_LOADING:
			notification(msg.arg1);
			break;
		case NO_SDCARD:
			Tools.myToast((Activity) context, "无法挂载到SD卡", R.drawable.toast_net);
			break;
		case ERROR:
			Tools.myToast((Activity) context, "下载失败，请重新下载", R.drawable.toast_error);
			// For ERROR, the notification shows the error state only if arg1 is -2; any other arg1
			// is drawn as ordinary progress.
			notification(msg.arg1);
			break;
		default:
			break;
		}
	}

	private void refreshState(Notification nfo, String tip, int icon,
			int progress, String text, Intent intent) {
		nfo.contentView.setTextViewText(R.id.update_text, text);
		// The bar's maximum is 100, so progress is a percentage. For example, 45 fills the bar to
		// 45 of 100 and appends "45%" to the progress text.
		nfo.contentView.setProgressBar(R.id.update_progress, 100, progress,
				false);
		SLog.out(progress + " done");
		nfo.contentView.setImageViewResource(R.id.imageView1, icon);
		nfo.tickerText = tip;
		nfo.when = System.currentTimeMillis();
		// Wraps an empty Intent with R.string.app_name as the request code; FLAG_UPDATE_CURRENT
		// updates any pending intent already made with that code.
		nfo.contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void notification(int progress) {
		Notification nfo = new Notification(
				android.R.drawable.stat_sys_download,
				context.getString(R.string.update_download_start),
				System.currentTimeMillis());
		Intent noInstallIntent = new Intent();
		nfo.contentView = new RemoteViews(context.getPackageName(),
				R.layout.update_software);
		SLog.out("progress="+progress);
		refreshState(
				nfo,
				context.getString(R.string.downing),
				android.R.drawable.stat_sys_download,
				progress,
				context.getString(R.string.update_download_progress) + progress
						+ "%", noInstallIntent);

		// The later refreshState calls overwrite the fields set by the first one: 100 shows the
		// done state, and -2 shows the error icon with an empty bar.
		if (progress == 100) {
			refreshState(nfo,
					context.getString(R.string.update_download_done),
					android.R.drawable.stat_sys_download_done, 100,
					context.getString(R.string.update_download_done),
					noInstallIntent);
		}

		if (progress == -2) {
			refreshState(nfo,
					context.getString(R.string.update_download_error),
					android.R.drawable.stat_notify_error, 0,
					context.getString(R.string.update_download_error),
					noInstallIntent);
		}
		NotificationManager nnm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nnm.notify(R.string.app_name, nfo);
	}
}
