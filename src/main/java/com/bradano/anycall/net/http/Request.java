/*
 * Builds requests to one fixed HTTP host and returns the response body. Every member is static and
 * the constructor is private, so the class is never instantiated. The POST helpers gather platform
 * fields (platform type, version, download source, package value and a one-time nonce), pass them
 * and the caller's JSON through EncryptTool, and send the URL-encoded results as form parameters
 * via HttpClient; the shorter overloads only fill in default timeouts and the extra parameter. The
 * GET and byte helpers instead send the JSON text itself as a param field, with header values
 * taken from NetConfig.PropertyValue. Failures are caught inside, so callers get an empty string
 * or null bytes rather than an exception.
 */
package com.bradano.anycall.net.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bradano.anycall.constant.NetConfig;
import com.bradano.anycall.security.encrypt.tool.EncryptTool;
import com.bradano.anycall.utils.SLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final String TAG = "Request";

	private Request() {
	}

	public static String request4sfs(Context context, String title, JSONObject json,
			String uname, String upwd) {
		// Supplies 20000 as the connect timeout and 60000 as the read timeout, with no extra param
		// field.
		return request4sfs(context, title, json, uname, upwd, 20000, 60000, null);
	}
	
	public static String request(Context context, String title, JSONObject json,
			String uname, String upwd) {
		return request(context, title, json, uname, upwd, 20000, 60000, null);
	}
	
	public static String request(Context context, String title, JSONObject json,
			String uname, String upwd,String t) {



		return request(context, title, json, uname, upwd, 20000, 60000, t);



	}

	
	public static String request(Context context, String title, JSONObject json) {

		// Routes to the chunk-signing variant, so no credentials and no extra param are sent.
		return request(context, title, json, 20000, 60000);
	}

	
	/**
	 * Differs from the matching request overload only in calling HttpClient.connect4sfs instead of
	 * HttpClient.connect; the JSON text itself is never sent, only values EncryptTool derives from
	 * it.
	 */
	public static String request4sfs(Context context, String title, JSONObject json,
			String uname, String upwd, int connTimeout, int readTimeout, String t) {

		byte[] data = null;
		try {
			JSONObject mainJson = new JSONObject();
			mainJson.put("platType", "100");
			mainJson.put("version", NetConfig.versionCode);
			mainJson.put("downSource", NetConfig.downSource);
			mainJson.put("pac", NetConfig.pc);

			// A null json is replaced so credentials can still be added and signed; a non-null
			// caller object is changed in place when name and pwd are put into it.
			if (json == null) {
				json = new JSONObject();
			}

			if (uname != null && uname.length() > 0 && upwd != null
					&& upwd.length() > 0) {
				json.put("name", uname);
				json.put("pwd", upwd);
			}
			// The nonce is the current millisecond count with one random digit from 0 to 9
			// appended, e.g. 1234567890123 and 7 give "12345678901237".
			mainJson.put("oauth_once", ""
					+ System.currentTimeMillis() + new Random().nextInt(10));

			StringBuffer sbuffer = new StringBuffer();

			// sign and appSecret are derived from the caller's JSON, while ang and anS are derived
			// from the platform fields in mainJson; each is URL-encoded before joining with "&".
			sbuffer.append("sign="
					+ URLEncoder.encode(EncryptTool.getSign(json.toString()),
							"utf-8").toString() + "&");
			sbuffer.append("appSecret="
					+ URLEncoder.encode(EncryptTool.getAppSecret(json
							.toString()), "utf-8").toString() + "&");
			sbuffer.append("ang="
					+ URLEncoder.encode(EncryptTool.getSign(mainJson
							.toString()), "utf-8").toString() + "&");
			sbuffer.append("anS="
					+ URLEncoder.encode(
							EncryptTool.getAppSecret(mainJson.toString()),
							"utf-8").toString() + "&");
			sbuffer.append("plat=100");
			// The extra value is appended as given, without URL encoding, so the caller must
			// supply it already encoded if it holds reserved characters.
			if (!TextUtils.isEmpty(t)) {
				sbuffer.append("&param=").append(t);
			}

			String s = sbuffer.toString();

			// Port -1 makes URL use the protocol's default port, and title becomes the path on the
			// fixed host.
			URL url = new URL("http", "ws.callservice.example", -1, title);

			// 构造property
			HashMap<String, String> property = new HashMap<String, String>();
			// 构造post参数
			String urlParam = null;
			if (!TextUtils.isEmpty(s)) {
				urlParam = s;
			}


			SLog.i(TAG, "url=" + url + urlParam);
			SLog.i(TAG, "请求时添加的property:" + property);

			data = HttpClient.connect4sfs(context, url, "POST", urlParam, connTimeout, 
					readTimeout, property);
			// A null reply from the connection layer ends the call with an empty string.
			if (data == null) {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If an exception was caught above, data is still null, the decode below throws and is
		// caught, so the caller still gets an empty string.
		String result = "";
		try {
			result = new String(data, "utf-8");
			result = result.trim();
		} catch (Exception e) {
			SLog.e(TAG, "访问失败", e);
		}
		return result;
	}
	
	/**
	 * Same body layout as request4sfs, but sent through HttpClient.connect.
	 */
	public static String request(Context context, String title, JSONObject json,
			String uname, String upwd, int connTimeout, int readTimeout,String t) {

		byte[] data = null;
		try {
			JSONObject mainJson = new JSONObject();
			mainJson.put("platType", "100");
			mainJson.put("version", NetConfig.versionCode);
			mainJson.put("downSource", NetConfig.downSource);
			mainJson.put("pac", NetConfig.pc);

			if (json == null) {
				json = new JSONObject();
			}

			if (uname != null && uname.length() > 0 && upwd != null
					&& upwd.length() > 0) {
				json.put("name", uname);
				json.put("pwd", upwd);
			}
			mainJson.put("oauth_once", ""
					+ System.currentTimeMillis() + new Random().nextInt(10));

			StringBuffer sbuffer = new StringBuffer();

			sbuffer.append("sign="
					+ URLEncoder.encode(EncryptTool.getSign(json.toString()),
							"utf-8")
							.toString() + "&");
			sbuffer.append("appSecret="
					+ URLEncoder.encode(
							EncryptTool.getAppSecret(json.toString()),
							"utf-8").toString() + "&");
			sbuffer.append("ang="
					+ URLEncoder.encode(EncryptTool.getSign(mainJson.toString()),
							"utf-8")
							.toString() + "&");
			sbuffer.append("anS="
					+ URLEncoder.encode(EncryptTool.getAppSecret(mainJson
							.toString()), "utf-8").toString() + "&");
			sbuffer.append("plat=100");
			if(!TextUtils.isEmpty(t)){
				sbuffer.append("&param=").append(t);
			}

			String s = sbuffer.toString();

			URL url = new URL("http", "ws.callservice.example", -1, title);

			// 构造property
			HashMap<String, String> property = new HashMap<String, String>();
			// 构造post参数
			String urlParam = null;
			if (!TextUtils.isEmpty(s)) {
				urlParam = s;
			}

			SLog.i(TAG, "url=" + url + urlParam);
			SLog.i(TAG, "请求时添加的property:" + property);

			data = HttpClient.connect(context, url, "POST", urlParam, connTimeout, readTimeout,property);
			if(data==null){
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String result = "";
		try {
			result = new String(data, "utf-8");
			result = result.trim();
		} catch (Exception e) {
			SLog.e(TAG, "访问失败", e);
		}
		return result;
	}

	/**
	 * Unlike the other POST overloads, this one merges the platform fields and nonce into the
	 * caller's JSON and signs that JSON in 100-character pieces; a null json throws when the first
	 * put runs, which is caught and yields an empty string.
	 */
	public static String request(Context context, String title, JSONObject json,
			int connTimeout, int readTimeout) {

		byte[] data = null;
		try {
			json.put("platType", "100");
			json.put("version", NetConfig.versionCode);
			json.put("downSource", NetConfig.downSource);
			json.put("pac", NetConfig.pc);
			json.put("oauth_once", ""
					+ System.currentTimeMillis()  + new Random().nextInt(10));

			StringBuffer sbuffer = new StringBuffer();
			String param = json.toString();
			// 按每100个字符分段，分别签名
			int charlength = param.length()
					/ 100;
			// Ceiling division gives the piece count, e.g. a length of 250 gives 3 pieces and a
			// length of 200 gives 2.
			String[] strs = new String[(param.length() + 99) / 100];
			int j = 0;
			for (int i = 0; i < param.length(); i = i + 100) {
				// For length 250, i runs 0, 100, 200 and j reaches 2 at i = 200, so the last piece
				// is characters 200 to 250; for length 200 the loop stops before j reaches 2, so
				// every piece uses i + 100.
				if (j == charlength) {
					strs[j] = param.substring(i, param
							.length());
				} else {
					strs[j] = param.substring(i, i + 100);
				}
				j++;
			}

			String[] Signs = new String[strs.length];
			String[] AppSecrets = new String[strs.length];
			for (int i = 0; i < strs.length; i++) {
				Signs[i] = EncryptTool.getSign(strs[i]);
			}
			for (int i = 0; i < strs.length; i++) {
				AppSecrets[i] = EncryptTool.getAppSecret(strs[i]);
			}
			String jsonSigns = "";
			String jsonAppSecrets = "";
			// Each piece's value is followed by "#@!", including the last, so three pieces give
			// "s0#@!s1#@!s2#@!".
			for (int i = 0; i < Signs.length; i++) {
				jsonSigns = jsonSigns + Signs[i] + "#@!";
			}
			for (int i = 0; i < Signs.length; i++) {
				jsonAppSecrets = jsonAppSecrets + AppSecrets[i] + "#@!";
			}

			// Only the joined signatures, the joined secrets and plat are sent here; the JSON text
			// itself is not in the body.
			sbuffer.append("sign="
					+ URLEncoder.encode(jsonSigns, "utf-8").toString()
					+ "&");
			sbuffer.append("appSecret="
					+ URLEncoder.encode(jsonAppSecrets,"utf-8").toString() + "&");
			sbuffer.append("plat=100");

			String s = sbuffer.toString();

			URL url = new URL("http", "ws.callservice.example", -1, title);

			// 构造property
			HashMap<String, String> property = new HashMap<String, String>();
			// 构造post参数
			String urlParam = null;
			if (!TextUtils.isEmpty(s)) {
				urlParam = s;
			}
			

			SLog.i(TAG, "url="+url+urlParam);
			SLog.i(TAG, "请求时添加的property:"+property);
			
			data = HttpClient.connect(context, url, "POST", urlParam, connTimeout, readTimeout,property);
			if(data==null){
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String result = "";
		try {
			result = new String(data, "utf-8");
			result = result.trim();

		} catch (Exception e) {
			SLog.e(TAG, "访问失败", e);
		}
		return result;
	}

	/**
	 * Sends json as a param field on a GET and returns the trimmed UTF-8 body, or an empty string
	 * on failure.
	 */
	public static String requestGet(Context context, String title, String json) {

		// Text that parses as neither a JSON object nor a JSON array is rejected with an empty
		// string before any connection; empty or null text skips this check.
		if (!TextUtils.isEmpty(json)) {
			try {
				new JSONObject(json);
			} catch (JSONException e) {
				try {
					new JSONArray(json);
				} catch (JSONException e1) {
					SLog.e(TAG, "不是jsonArray数据", e);
					return "";
				}
			}
		}

		
		// This unencoded form is only logged; the request uses the encoded form built below.
		String getUrlsr = title+"?param="+json;
		Log.v("requestGet", getUrlsr);

		byte[] data = null;
		try {
			// String.valueOf turns a null json into the text "null", so the URL can still be built
			// in that case.
			URL url = new URL("http", "ws.callservice.example", -1,
					title + "?param=" + URLEncoder.encode(String.valueOf(json), "utf-8"));
			// 构造property
			HashMap<String, String> property = new HashMap<String, String>();
			if(!TextUtils.isEmpty(NetConfig.PropertyValue.headIDValue)){
				property.put("id", NetConfig.PropertyValue.headIDValue);
			}
			// 构造post参数
			String urlParam = null;
			// The param field and the Cookie header are added only when json is non-empty; the id
			// header is independent of json.
			if (!TextUtils.isEmpty(json)) {
				urlParam = "param=" + URLEncoder.encode(json, "utf-8");
				if(!TextUtils.isEmpty(NetConfig.PropertyValue.cookieValue)){
					property.put("Cookie", NetConfig.PropertyValue.cookieValue);
				}
			}
			// Only NullPointerException, ProtocolException and IOException are caught here; any
			// other exception leaves the method.
			data = HttpClient.connect(context, url, "GET", urlParam, 20000, 60000,property);
			
			SLog.i(TAG, "GET url="+url);
			SLog.i(TAG, "请求时添加的property:"+property);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		String result = "";
		try {
			result = new String(data, "utf-8");
			result = result.trim();
		} catch (Exception e) {
			SLog.e(TAG, "访问失败", e);
		}
		return result;
	}
	
	
	/**
	 * Returns the raw response bytes of a POST whose body is param set to the URL-encoded json, or
	 * null when validation fails or the connection throws.
	 */
	public static byte[] requestByte(Context context, String title, String json) {

		if (!TextUtils.isEmpty(json)) {
			try {
				new JSONObject(json);
			} catch (JSONException e) {
				try {
					new JSONArray(json);
				} catch (JSONException e1) {
					SLog.e(TAG, "不是jsonArray数据", e);
					// This method reports invalid input with null rather than the empty string the
					// text-returning methods use.
					return null;
				}
			}
		}


		byte[] data = null;
		try {
			URL url = new URL("http", "ws.callservice.example", -1, title);
			// 构造property
			HashMap<String, String> property = new HashMap<String, String>();
			if(!TextUtils.isEmpty(NetConfig.PropertyValue.headIDValue)){
				property.put("id", NetConfig.PropertyValue.headIDValue);
			}
			// 构造post参数
			String urlParam = null;
			if (!TextUtils.isEmpty(json)) {
				urlParam = "param=" + URLEncoder.encode(json, "utf-8");
				if(!TextUtils.isEmpty(NetConfig.PropertyValue.cookieValue)){
					property.put("Cookie", NetConfig.PropertyValue.cookieValue);
				}
			}
			SLog.i(TAG, "url="+url);
			SLog.i(TAG, "请求时添加的property:"+property);
			// Headers follow the same rule as requestGet: id whenever NetConfig holds one, Cookie
			// only when json is non-empty.
			data = HttpClient.connect(context, url, "POST", urlParam, 20000, 60000,property);
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return data;
	}
	
	
	
	/**
	 * Posts a caller-built entity with an Apache DefaultHttpClient instead of HttpClient, and
	 * returns the body as a string only for status 200.
	 */
	public static String defaultPostRequest(Context context ,String title,
			HttpEntity httpentity) throws MalformedURLException{
		// The URL is built outside the try, so a MalformedURLException reaches the caller while
		// request failures do not.
		URL url = new URL("http", "ws.callservice.example", -1, title);

		String httpUrl = url.toString();

		HttpPost httpRequest = new HttpPost(httpUrl);
		DefaultHttpClient httpclient = new DefaultHttpClient();

		try {
			// 发出http请求
			httpRequest.setEntity(httpentity);
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// Any other status falls through to the empty string at the end, as do all caught
				// exceptions.
				return EntityUtils.toString(httpResponse.getEntity());

			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {


		} catch (Exception e) {
		} finally {
			// The client is created per call and its connection manager is shut down in finally,
			// so nothing is reused between calls.
			httpclient.getConnectionManager().shutdown();
		}
		return "";
	}
}
