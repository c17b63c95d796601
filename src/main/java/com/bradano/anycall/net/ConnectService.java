/*
 * Sends GET requests to the anycall server and returns the response only when it looks like a
 * command reply. isConnect checks for an active, connected network. getHtml builds the connection
 * through Tools.getConnection from the URL template and the two host constants. It then reads the
 * whole body with readStream and decodes it with the caller's encoding.
 */
package com.bradano.anycall.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

public class ConnectService {
	public static final String anyCallIp = "ws.callservice.example";// 服务器
	/**
	 * {0} marks where a host goes, and the URL ends with '?', ready for a query string such as the
	 * command=... parameters getHtml receives.
	 */
	public static final String anyCallUrlModel = "http://{0}/mobileclient/anycall.php?";// URL模板

	public static final String telecomIp = "10.0.0.172";

	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// isConnected, isAvailable and a CONNECTED state must all hold. Any exception, or
				// a missing service or network, gives false.
				if (info != null && info.isConnected() && info.isAvailable()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			SLog.out(e.toString());
		}

		return false;
	}

	private static byte[] readStream(BufferedInputStream inStream)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies 1024-byte chunks until read returns -1 at end of stream, then closes both
		// streams.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/***
	 * 
	 * @param param
	 *            传递过去的服务器：command=....&...
	 * @param encoding
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getHtml(String param, String encoding, Context context)
			throws Exception {
		String html = null;
		HttpURLConnection conn = Tools.getConnection(context, anyCallUrlModel,
				telecomIp, anyCallIp, param);

		SLog.out(param);

		conn.setDoInput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setConnectTimeout(7 * 1000);
		conn.setReadTimeout(12 * 1000);

		SLog.out(conn.toString());
		// getResponseCode sends the request, so the method, headers and timeouts must be set
		// before it.
		SLog.out("ResponseCode = " + conn.getResponseCode());

		if (conn.getResponseCode() == 200) {
			BufferedInputStream inStream = null;
			try {
				inStream = new BufferedInputStream(
						conn.getInputStream());
				byte[] data = readStream(inStream);
				// trim drops leading whitespace so the pattern check below sees the first real
				// character.
				html = new String(data, encoding).trim();
			} finally {
				if (inStream != null)
					inStream.close();
				conn.disconnect();
			}
		}

		conn.disconnect();

		// 数据处理
		if (html != null && !"".equals(html)) {
			SLog.out("requestHTML: " + html);
			if (html.matches("^[c|C][m|M][d|D].*")) {
				SLog.out("解析成功");
			} else {
				html = null;
				SLog.out("解析失败");
			}
		} else
			html = null;

		return html;
	}
}
