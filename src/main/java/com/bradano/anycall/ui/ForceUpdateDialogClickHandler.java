/*
 * Handles the two button results of an update prompt. what 1 starts downloading the APK to
 * "365Update/365call.apk" with notification progress and closes the dialog, while what 0 declines
 * the update. Other what values do nothing.
 */
package com.bradano.anycall.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.valvilor.R;
import com.bradano.anycall.task.DownLoadTask;
import com.bradano.anycall.utils.Tools;

class ForceUpdateDialogClickHandler extends Handler {
	private Dialog dialog;
	private Activity context;
	private String apkUrl;
	private boolean isExit;

	public ForceUpdateDialogClickHandler(Activity context, Dialog dialog, String apkUL, boolean isExit) {
		this.context = context;
		this.dialog = dialog;
		this.apkUrl = apkUL;
		this.isExit = isExit;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Tools.myToast(context, "开始下载，请稍后", R.drawable.toast_net);
			DownLoadTask task = new DownLoadTask(context, apkUrl, "365Update/", "365call.apk",
					new NotificationHandler(context, context.getApplication()));

			task.execute();
			if (dialog != null)
				dialog.dismiss();
		}
		// Declining stores isUpdate = "0" in the "userinfo" preferences only when a dialog was
		// given. When isExit is set, the activity then finishes with result code 23.
		if (msg.what == 0) {
			if (dialog != null) {
				dialog.dismiss();
				SharedPreferences spf = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				spf.edit().putString("isUpdate", "0").commit();
			}
			if (isExit) {
				context.setResult(23);
				context.finish();
			}
		}
	}
}
