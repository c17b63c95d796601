/*
 * Downloads a comma-separated list of resource numbers from the server, using the account and
 * password saved in the "userinfo" preferences, and adds every entry to the shared
 * ListenService.resNumber collection. The constructor does its setup on the calling thread: it
 * reads the preferences, the FinalDb handle and the saved "downSFS" value. doInBackground does all
 * of the network and file work. onPostExecute only logs the outcome and tells no caller about it.
 */
package com.bradano.anycall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.activitys.MoreActivity;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.http.Request;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Util_sharedPreferences;
import com.bradano.anycall.utils.Utils;

import net.tsz.afinal.FinalDb;

public class GetSFSTask extends AsyncTask<Void, Integer, Integer> {

	private SharedPreferences shared;
	FinalDb db;
	String version;

	private MoreActivity moreActivity;

	public GetSFSTask(MoreActivity context) {
		this.moreActivity = context;
		shared = moreActivity.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		db = ((AnycallApplication) moreActivity.getApplication()).getFinalDb();
		version = (String) Util_sharedPreferences.getParam(moreActivity,
				"downSFS", "");
		SLog.i("资源号码有更新", "开始同步资源号码");
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Returns -3 without sending a request when there is no connection. onPostExecute logs
		// this code as the no-network case.
		if (!HttpClient.isConnect(moreActivity)) {
			return -3;
		} else {
			try {
				String userid = shared.getString("account", "");
				String password = shared.getString("password", "");
				String re = Request.request4sfs(moreActivity,
						"/anycall_app/MT/downSourceFile.do", null, userid,
						password);
				SLog.out("获取的消息：" + re);
				// The response is written to "bradano.res" and then read back, so the numbers
				// added come from the file contents. For example, "100,200" adds "100" and "200".
				// An empty file still adds one empty string, because String.split returns a single
				// empty element.
				Utils.writeFileData(moreActivity, "bradano.res", re);
				String gg = Utils.readFileData(moreActivity, "bradano.res");
				String g[] = gg.split(",");
				for (int i = 0; i < g.length; i++) {
					ListenService.resNumber.add(g[i]);
				}

				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case -3:
			SLog.i("资源号", "无网络链接");
			break;
		case 1:
			SLog.i("资源号", "资源号同步成功");
			break;

		case -1:
			SLog.i("资源号", "资源号码同步异常");
			break;

		// doInBackground returns only -3, 1 or -1, so this branch logs the same sync error as -1
		// as a fallback.
		default:
			SLog.i("资源号", "资源号码同步异常");
			break;
		}
	}
}
