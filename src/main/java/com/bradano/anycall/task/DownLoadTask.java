/*
 * Downloads a file from a URL to external storage, reports progress through a NotificationHandler,
 * opens the saved file and shows a toast with the outcome. The constructor splits the URL into its
 * host and a template with "{0}" in place of the host; Tools.getConnection receives both, together
 * with a fixed alternate address. doInBackground fetches the file with GET, streams the body
 * through the inner SaveFile helper and stores the file in the static resultfile. Progress from
 * the write loop reaches onProgressUpdate as a what of -4 and a percentage in arg1.
 */
package com.bradano.anycall.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import com.valvilor.R;
import com.bradano.anycall.ui.NotificationHandler;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadTask extends AsyncTask<Void, Integer, Integer> {
	private Context context = null;
	private String fileurl = null;
	private String FilePath = null;
	private String filename;
	private NotificationHandler handler = null;
	public static File resultfile = null;
	private String anyCallIp;
	private String anyCallUrlModel;
	private String telecomIp;

	public DownLoadTask(Context context, String fileurl, String FilePath, String filename,
			NotificationHandler handler) {
		this.context = context;
		this.fileurl = fileurl;
		this.FilePath = FilePath;
		this.filename = filename;
		this.handler = handler;
		
		try {
			String reg = "https://([^/]+)/.*";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(fileurl);
			m.find();
			anyCallIp = m.group(1);
		} catch (Exception e) {
			String reg = "http://([^/]+)/.*";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(fileurl);
			m.find();
			anyCallIp = m.group(1);
		}
		String reg = "https://([^/]+)/.*";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(fileurl);
		m.find();
		anyCallUrlModel = fileurl.replace(anyCallIp, "{0}");
		telecomIp = "10.0.0.172";
	}

	public static URL url = null;

	@Override
	protected Integer doInBackground(Void... params) {
		// Cleared first, so a failed run leaves null here rather than a file from an earlier run.
		resultfile = null;
		HttpURLConnection urlcon = null;
		BufferedInputStream input = null;
		try {
			SaveFile file = new SaveFile();
			urlcon = Tools.getConnection(context, anyCallUrlModel, telecomIp, anyCallIp, "");// 获得url地址
			urlcon.setDoInput(true);
			urlcon.setRequestMethod("GET");
			urlcon.setRequestProperty("Accept", "*/*");
			urlcon.setConnectTimeout(10000);
			// Any status other than 200 ends as -1 without creating a file.
			if (urlcon.getResponseCode() != 200) {
				SLog.out("访问失败Code=" + urlcon.getResponseCode());
				return -1;
			}
			SLog.out("访问成功");
			input = new BufferedInputStream(urlcon.getInputStream());
			resultfile = file.WriteInput(FilePath, filename, input, urlcon.getContentLength());
			input.close();
			if (resultfile == null) {
				SLog.out("没有文件");
				return -1;
			}
			else {
				// The file is opened from the worker thread, before onPostExecute runs.
				Tools.openFile(context, resultfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Closing again here covers the early-return and exception paths, where the close
			// above was never reached.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// context must be an Activity, or these casts throw.
		if (result == -1) {
			Tools.myToast((Activity) context, "下载失败", R.drawable.toast_error);
		}
		else if (result == 1) {

			Tools.myToast((Activity) context, "下载成功", R.drawable.toast_succ);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Callers must pass two values: the first becomes what and the second becomes arg1.
		if (handler != null) {
			final Message msg = handler.obtainMessage();
			msg.what = values[0];
			msg.arg1 = values[1];
			handler.sendMessage(msg);
		}
	}

	class SaveFile {
		/**
		 * Every path built by this helper is relative to the external storage root.
		 */
		public String FilePath = Environment.getExternalStorageDirectory() + "/";

		public String GetFilePath() {
			return FilePath;
		}

		public SaveFile() {

		}

		/**
		 * 创建文件
		 * 
		 * @param filename
		 *            文件名称
		 * @return
		 */
		public File CreatFile(String filename) throws IOException {
			File file = new File(FilePath + filename);
			if (file.exists()) {
				// An existing file of the same name is deleted, so each download starts from an
				// empty file.
				file.delete();
			}
			file.createNewFile();
			return file;
		}

		/**
		 * 创建目录
		 * 
		 * @param dirName
		 *            目录名称
		 * @return
		 */
		public File CreatDir(String dirName) {
			File dir = new File(FilePath + dirName);
			if (!dir.exists()) {
				// mkdir creates a single level only, so the parent of dirName must already exist.
				dir.mkdir();
			}
			return dir;
		}

		/**
		 * 判断文件是否存在
		 * 
		 * @param filename
		 *            文件名称
		 * @return
		 */
		public boolean FileExist(String filename) {

			File file = new File(FilePath + filename);
			return file.exists();
		}

		public File WriteInput(String FilePath, String filename, BufferedInputStream input,
				int endProgress) {
			OutputStream output = null;
			File file = null;
			try {
				// The parameter shadows the field, so the directory is the root plus FilePath and
				// the file is the root plus FilePath plus filename; for example, "dl/" and "a.apk"
				// give the root followed by "dl/a.apk".
				CreatDir(FilePath);
				file = CreatFile(FilePath + filename);
				output = new FileOutputStream(file);
				byte data[] = new byte[1024 * 8];
				int count;
				int refresh = 1;
				int currProgress = 0;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					int len = count;
					currProgress += len;
					// The long multiply avoids int overflow on large files: 4096 of 8192 bytes
					// gives 50, and an unknown length of -1 or a length of 0 gives 0.
					int progress = endProgress > 0 ? (int) (currProgress * 100L / endProgress) : 0;

					// 每读一块就直接通过 handler 通知进度
					if (currProgress == len) {
						// These calls run on the worker thread; the progress reaches the handler
						// through sendMessage.
						onProgressUpdate(-4, progress);
					}
					else if (currProgress == endProgress) {
						onProgressUpdate(-4, 100);
					}
					else {
						refresh++;
						onProgressUpdate(-4, progress);
					}
				}
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure deletes the partly written file and returns null, which
				// doInBackground turns into -1.
				if (file != null) {
					file.delete();
				}
				file = null;
			} finally {
				try {
					output.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return file;
		}

	}

}
