package com.bradano.anycall.task;

import android.content.Context;
import android.os.Handler;

/**
 * 上报推荐应用已安装（赠送通话时长）：与点击上报相同，发到 installApp.do
 * 
 */
public class SendInstalledAPPTask extends SendClickedAPPTask {

	public SendInstalledAPPTask(Context context, String account, String pwd, String appId, Handler handler) {
		super(context, account, pwd, appId, handler, "/anycall_app/MT/installApp.do");
	}
}
