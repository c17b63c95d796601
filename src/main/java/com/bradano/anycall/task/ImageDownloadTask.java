/*
 * Downloads one image from a server-relative path into a local directory and tells the caller's
 * Handler which path was handled. params[0] is the server path and params[1] is the target
 * directory. The stream is copied to disk by FileUtil.readAndWriteFile. onPostExecute sends the
 * result code as msg.what and the requested path as msg.obj. isTasking is static and is shared by
 * all instances.
 */
package com.bradano.anycall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.utils.FileUtil;
import com.bradano.anycall.utils.SLog;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	private SharedPreferences mPrefer;
	public  static boolean isTasking = false;
    public String imageUrl="";
	ResponseParser parser = null;
	Bitmap bitmap;
	public ImageDownloadTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		mPrefer = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
	}

	@Override
	protected Integer doInBackground(String... params) {
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		} else {
			try {
				// The directory, including any missing parents, is created before the download so
				// the file write has somewhere to go.
				File file = new File(params[1]);
				if(!file.exists()){
					file.mkdirs();
				}
				// Slashes in the server path become underscores so the file sits directly in the
				// directory. For example, "/img/a.png" into "/sdcard/x" gives
				// "/sdcard/x/_img_a.png".
				String path = params[1] + "/"
						+ params[0].replace("/", "_");
				// Recorded before the request, so the handler gets the path even when the download
				// fails with -1.
				imageUrl = params[0];
				// replaceFirst removes only the first slash, so "/img/a.png" becomes
				// "/anycall_app/img/a.png". Port -1 selects the protocol's default port.
				URL url = new URL("http","media.example",-1,"/anycall_app/"+params[0].replaceFirst("/", ""));
				SLog.out("url"+url.toString());
				URLConnection con = url.openConnection();
				con.connect();
				FileUtil.readAndWriteFile(con.getInputStream(), path);
				return 1;
			} catch (Exception e) {
				SLog.e("tag", e.getMessage());
				return -1;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = result;
			// On the -3 path the path is not recorded, so obj is the initial empty string.
			msg.obj = imageUrl;
			handler.sendMessage(msg);
		}
	}
}
