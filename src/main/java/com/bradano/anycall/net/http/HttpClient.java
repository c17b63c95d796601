/*
 * Static HTTP helpers built on HttpURLConnection send requests through the system's default HTTP
 * proxy when getProxy finds the device on mobile data without Wi-Fi. connect and connect4sfs both
 * go through commonRequest, which configures the connection, sends any POST body and hands the
 * connection back. The caller then reads a 200 response into a byte array, gzip-decoded in
 * connect4sfs. Three upload methods build a single-part multipart POST to a fixed service host and
 * add the id header from NetConfig.PropertyValue. The remaining methods check connectivity and
 * fetch images as Bitmaps.
 */
package com.bradano.anycall.net.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bradano.anycall.constant.NetConfig;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClient
{
	private static final String TAG = "HttpClient";
	public static byte[] connect4sfs(Context context, URL url, String method, String param, int connectTimeout, int responseTimeout, HashMap<String, String> properties)
			throws NullPointerException, IOException, ProtocolException
	{
		// commonRequest has already written any POST body, so getResponseCode below is what
		// completes the exchange.
		HttpURLConnection connection = commonRequest(context, url, method, param, connectTimeout, responseTimeout, properties);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			// Any status other than 200 skips the body, and the method returns an empty array
			// rather than throwing.
			if (connection.getResponseCode() == 200)
			{
				// The body is read as gzip whatever the Content-Encoding header says. A non-gzip
				// body makes the GZIPInputStream constructor throw an IOException.
				GZIPInputStream bis = new GZIPInputStream(connection.getInputStream(), 8192);
				try
				{
					byte[] buffer = new byte[1024];
					int len = 0;
					// read returns -1 only at the end of the decompressed stream. Each chunk
					// copies just len bytes, so a short final read adds no stale bytes.
					while ((len = bis.read(buffer)) != -1)
						baos.write(buffer, 0, len);
				}
				finally
				{
					bis.close();
				}
			}
			baos.close();
		}
		finally
		{
			// Disconnect runs even when reading fails, so an exception propagates only after the
			// connection is released.
			connection.disconnect();
		}
		// Logs the header id and cookie values held in NetConfig.PropertyValue; nothing in this
		// method changes them.
		SLog.i("HttpClient", "返回的头id:" + NetConfig.PropertyValue.headIDValue);
		SLog.i("HttpClient", "返回的cookie:" + NetConfig.PropertyValue.cookieValue);
		return baos.toByteArray();
	}

	public static byte[] connect(Context context, URL url, String method, String param, int connectTimeout, int responseTimeout, HashMap<String, String> properties)
			throws NullPointerException, IOException, ProtocolException
	{
		HttpURLConnection connection = commonRequest(context, url, method, param, connectTimeout, responseTimeout, properties);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			// Same flow as connect4sfs, except the body is copied as-is in 1024-byte chunks; a
			// non-200 status again gives an empty array.
			if (connection.getResponseCode() == 200)
			{
				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), 8192);
				try
				{
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = bis.read(buffer)) != -1)
						baos.write(buffer, 0, len);
				}
				finally
				{
					bis.close();
				}
			}
			baos.close();
		}
		finally
		{
			connection.disconnect();
		}
		SLog.i("HttpClient", "返回的头id:" + NetConfig.PropertyValue.headIDValue);
		SLog.i("HttpClient", "返回的cookie:" + NetConfig.PropertyValue.cookieValue);
		return baos.toByteArray();
	}

	/**
	 * Returns a connection whose headers are set and, for POST, whose body is already written. The
	 * caller owns it and must disconnect it.
	 */
	private static HttpURLConnection commonRequest(Context context, URL url, String method, String param, int connectTimeout, int responseTimeout, HashMap<String, String> properties)
			throws NullPointerException, IOException, ProtocolException
	{
		Proxy proxy = getProxy(context);
		HttpURLConnection connection;
		if (proxy == null)
		{
			connection = (HttpURLConnection) url.openConnection();
		}
		else
		{
			connection = (HttpURLConnection) url.openConnection(proxy);
		}
		// Only the exact string "POST" turns on output and the form-encoded content type. Any
		// other method gets just the timeouts and the method name.
		if (method.equals("POST"))
		{
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(responseTimeout);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
		else
		{
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(responseTimeout);
			connection.setRequestMethod(method);
		}
		// Caller properties are applied after the defaults, so a key such as Content-Type replaces
		// the value set above.
		if ((properties != null) && (properties.size() > 0))
		{
			Iterator<Map.Entry<String, String>> entries = properties.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry<String, String> entry = entries.next();
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// The body is written last because request headers can no longer change once the output
		// stream is opened. For non-POST methods, param is ignored.
		if ((method.equals("POST")) && (param != null))
		{
			BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream(), 8192);
			// The param string is sent as UTF-8 bytes exactly as given, so it must already be
			// form-encoded.
			bos.write(param.getBytes("utf-8"));
			bos.flush();
			bos.close();
		}
		return connection;
	}

	/**
	 * 仅在移动网络可用且wifi不可用、系统设置了默认代理时返回HTTP代理，否则返回null
	 */
	public static Proxy getProxy(Context mContext)
	{
		Proxy proxy = null;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService("connectivity");
		// Network types 1 and 0 are ConnectivityManager's Wi-Fi and mobile constants.
		NetworkInfo net = manager.getNetworkInfo(1);
		NetworkInfo mobNetInfo = manager.getNetworkInfo(0);

		// Wi-Fi counts as absent when its info is null or reports not available.
		if ((net == null || !net.isAvailable()) && (mobNetInfo != null && mobNetInfo.isAvailable()))
		{
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();

			SLog.i("HttpClient", "host=" + proxyHost + " port=" + proxyPort);
			if ((proxyHost != null) && (!"".equals(proxyHost)) && (proxyPort != 0))
			{
				// The cmwap check only logs or shows a toast. The proxy below is built whenever
				// host and port are set, whatever the APN.
				if ("cmwap".equals(mobNetInfo.getExtraInfo()))
				{
					if (NetworkUtils.isNetworkAvailable(mContext))
					{
						SLog.i("httpClient", "网络正常");
					}
					else
					{
						UiTools.myToastString(mContext, "cmwap网络不可用，请选择cmnet网络");
					}
				}
				
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				
			}
		}
		return proxy;
	}

	/**
	 * Sends the bitmap as a JPEG at quality 100 in one multipart part. It returns true only when a
	 * 200 response body parses to state 1; a non-200 status, an empty body or any exception gives
	 * false.
	 */
	public static boolean uploadImage(Context context, Bitmap bitmap, String urlaction)
	{

		try
		{

			String end = "\r\n";
			String twoHyphens = "--";
			// The boundary must not occur in the payload bytes. The same string appears in the
			// Content-Type header, the opening delimiter and the closing delimiter.
			String boundary = "---------------------------293342587424372";
			// Port -1 selects the protocol default, which is 80 for http.
			URL url = new URL("http", "ws.service.example", -1, urlaction);
			Proxy proxy = getProxy(context);
			HttpURLConnection connection;
			if (proxy == null)
			{
				connection = (HttpURLConnection) url.openConnection();
			}
			else
			{
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(boundary).toString());
			connection.setRequestProperty("id", NetConfig.PropertyValue.headIDValue);

			String filename = "myPhotoName.jpg";

			ByteArrayOutputStream imageByte = new ByteArrayOutputStream();
			// The whole JPEG is held in memory before the request body is opened.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageByte);

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

			// Part layout: '--' plus the boundary, the Content-Disposition and Content-Type lines,
			// a blank line, the raw JPEG, then CRLF, '--', the boundary and '--' to close the
			// body.
			dos.writeBytes(new StringBuilder(String.valueOf(twoHyphens)).append(boundary).append(end).toString());
			dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(filename).append("\"; filename=\"").append(filename).append("\"").append(end).toString());
			dos.writeBytes("Content-Type: image/jpeg\r\n\r\n");

			dos.write(imageByte.toByteArray());
			dos.writeBytes(new StringBuilder(String.valueOf(end)).append(twoHyphens).append(boundary).append(twoHyphens).append(end).toString());
			dos.flush();
			dos.close();
			imageByte.close();

			// getResponseCode waits for the server after the body stream is closed, and only a 200
			// has its body read.
			int responseCode = connection.getResponseCode();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (responseCode == 200)
			{
				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), 8192);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = bis.read(buffer)) != -1)
					baos.write(buffer, 0, len);
				bis.close();
			}
			baos.close();
			connection.disconnect();

			byte[] result = baos.toByteArray();
			String res = "";
			if ((result != null) && (result.length > 0))
			{
				res = new String(result, "utf-8");

				SLog.i("HttpClient", "修改头像返回结果为==" + res);

				if (!TextUtils.isEmpty(res))
				{
					ResponseParser parser = new ResponseParser(res);
					// ResponseParser decides success, and any state other than 1 falls through to
					// false.
					if (parser.getState() == 1)
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			SLog.e("HttpClient", "上传头像失败", e);
		}
		return false;
	}

	/**
	 * Works like uploadImage, but streams the file as a text/xml part named contact.xml. It reads
	 * 1024 bytes at a time, so the file never has to fit in memory.
	 */
	public static boolean uploadContacts(Context context, File file, String urlaction)
	{
		try
		{

			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------293342587424372";
			URL url = new URL("http", "ws.service.example", -1, urlaction);
			Proxy proxy = getProxy(context);
			HttpURLConnection connection;
			if (proxy == null)
			{
				connection = (HttpURLConnection) url.openConnection();
			}
			else
			{
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(boundary).toString());
			connection.setRequestProperty("id", NetConfig.PropertyValue.headIDValue);

			String filename = "contact.xml";

			// The file is opened before the output stream, so a missing file throws into the catch
			// before any body is sent. The finally closes the file whether writing succeeds or
			// not.
			FileInputStream fi = new FileInputStream(file);
			try
			{
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes(new StringBuilder(String.valueOf(twoHyphens)).append(boundary).append(end).toString());
			dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(filename).append("\"; filename=\"").append(filename).append("\"").append(end).toString());
			dos.writeBytes("Content-Type: text/xml\r\n\r\n");

			int length = -1;
			byte[] buffer = new byte[1024];
			while ((length = fi.read(buffer)) != -1)
			{
				dos.write(buffer, 0, length);
			}

			dos.writeBytes(new StringBuilder(String.valueOf(end)).append(twoHyphens).append(boundary).append(twoHyphens).append(end).toString());
			dos.flush();
			dos.close();
			}
			finally
			{
				fi.close();
			}

			int responseCode = connection.getResponseCode();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (responseCode == 200)
			{
				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), 8192);
				byte[] buffer2 = new byte[1024];
				int len = 0;
				while ((len = bis.read(buffer2)) != -1)
					baos.write(buffer2, 0, len);
				bis.close();
			}
			baos.close();
			connection.disconnect();

			byte[] result = baos.toByteArray();
			String res = "";
			if ((result != null) && (result.length > 0))
			{
				res = new String(result, "utf-8");

				SLog.i("HttpClient", "上传联系人结果为==" + res);

				if (!TextUtils.isEmpty(res))
				{
					ResponseParser parser = new ResponseParser(res);
					if (parser.getState() == 1)
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			SLog.e("HttpClient", "上传联系人失败", e);
		}
		return false;
	}

	/**
	 * Sends the same request as uploadImage but returns the raw UTF-8 response text instead of a
	 * parsed flag. An empty string is returned for a non-200 status, an empty body or any
	 * exception.
	 */
	public static String upTopicImage(Context context, Bitmap bitmap, String urlaction)
	{

		try
		{

			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------293342587424372";
			URL url = new URL("http", "ws.service.example", -1, urlaction);
			SLog.out("url---------" + url.toString());
			Proxy proxy = getProxy(context);
			HttpURLConnection connection;
			if (proxy == null)
			{
				connection = (HttpURLConnection) url.openConnection();
			}
			else
			{
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(boundary).toString());
			connection.setRequestProperty("id", NetConfig.PropertyValue.headIDValue);

			String filename = "myPhotoName.jpg";

			ByteArrayOutputStream imageByte = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageByte);

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

			dos.writeBytes(new StringBuilder(String.valueOf(twoHyphens)).append(boundary).append(end).toString());
			dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(filename).append("\"; filename=\"").append(filename).append("\"").append(end).toString());
			dos.writeBytes("Content-Type: image/jpeg\r\n\r\n");

			dos.write(imageByte.toByteArray());
			dos.writeBytes(new StringBuilder(String.valueOf(end)).append(twoHyphens).append(boundary).append(twoHyphens).append(end).toString());
			dos.flush();
			dos.close();
			imageByte.close();

			int responseCode = connection.getResponseCode();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (responseCode == 200)
			{
				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), 8192);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = bis.read(buffer)) != -1)
					baos.write(buffer, 0, len);
				bis.close();
			}
			baos.close();
			connection.disconnect();

			byte[] result = baos.toByteArray();
			String res = "";
			if ((result != null) && (result.length > 0))
			{
				res = new String(result, "utf-8");

				SLog.i("HttpClient", "上传图片返回结果为==" + res);

				if (!TextUtils.isEmpty(res))
				{
					return res;
				}
			}
			return "";
		}
		catch (Exception e)
		{
			SLog.e("HttpClient", "上传图片失败", e);
		}
		return "";
	}

	public static boolean isConnect(Context context)
	{
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
			if (connectivity != null)
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// All four checks must pass. Any exception is logged and treated as not connected.
				if ((info != null) && (info.isConnected()) && (info.isAvailable()) && (info.getState() == NetworkInfo.State.CONNECTED))
				{
					return true;
				}
			}
		}
		catch (Exception error)
		{
			SLog.v("error", error.toString());
		}
		return false;
	}

	public static int getNetType(Context mContext)
	{
		// -1 means no connected network. Otherwise the value is the active network's
		// ConnectivityManager type, for example 1 for Wi-Fi or 0 for mobile.
		int netType = -1;
		if (isConnect(mContext))
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService("connectivity");
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			netType = networkInfo.getType();
		}
		return netType;
	}

	/**
	 * Fetches a path under /push_market_media/ on the fixed host with a plain GET that does not
	 * use getProxy.
	 */
	public static Bitmap LoadImage(Context context, String urlFile) throws NullPointerException, ProtocolException, IOException
	{
		// replaceFirst removes the first slash in the string, so '/a/b.png' becomes 'a/b.png' and
		// the joined path keeps a single slash.
		urlFile = urlFile.replaceFirst("/", "");
		URL url = new URL("http", "ws.service.example", -1, "/push_market_media/" + urlFile);
		SLog.out("url = " + url.toString());
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setDoInput(true);
		httpConn.setDoOutput(false);
		httpConn.setRequestMethod("GET");
		httpConn.connect();

		InputStream input = httpConn.getInputStream();

		// BitmapFactory returns null when the stream cannot be decoded, and that null is passed
		// back to the caller.
		Bitmap image = BitmapFactory.decodeStream(input);
		httpConn.disconnect();

		return image;
	}
	
	/**
	 * Takes a complete URL and uses the Apache DefaultHttpClient without the proxy lookup. A
	 * malformed URL throws URISyntaxException.
	 */
	public static Bitmap LoadImageWithFullUrl(Context context, String urlFile) throws NullPointerException, ProtocolException, IOException, URISyntaxException
	{
		URI url = new URI(urlFile);
		SLog.out("url = " + url.toString());
		HttpGet httpRequest = new HttpGet(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try
		{
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole response into memory, so the stream can be
			// decoded apart from the live connection.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufferedHttpEntity.getContent();
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();

			return bmp;
		}
		finally
		{
			// Shutting down the connection manager releases the connection on both the success and
			// exception paths; a new client is built for each call.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The constructor is private so the class is used only through its static methods.
	 */
	private HttpClient()
	{

	}
}
