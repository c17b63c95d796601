package com.bradano.anycall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.bradano.anycall.db.CallRecord;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;

/**
 * 号码校验、通话记录保存、系统拨号等工具
 */
public class Tools {

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 固定电话：0 + 区号（010、02X 或三位）+ 7到8位号码 */
	private static final Pattern TEL = Pattern
			.compile("^0(10|2\\d|[3-9]\\d{2})\\d{7,8}$");

	/**
	 * 是否为手机号码
	 */
	public static boolean isPhoneNumber(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	/**
	 * 是否为带有效长途区号的固定电话
	 */
	public static boolean isTelLeagal(String number) {
		return number != null && TEL.matcher(number).matches();
	}

	/**
	 * 居中显示一条提示
	 */
	public static void myToast(Context context, String text, int image) {
		UiTools.myToast(context, text, image);
	}

	/**
	 * 用系统电话拨打
	 */
	public static void callBySystem(String number, Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开下载的安装包
	 */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 按地址模板打开连接：模板中的 {0} 换成 host，后接 param。
	 * 移动网络的 wap 接入点经代理 proxyIp:80 访问。
	 */
	public static HttpURLConnection getConnection(Context context,
			String urlModel, String proxyIp, String host, String param)
			throws IOException {
		URL url = new URL(urlModel.replace("{0}", host) + param);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap")) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxyIp, 80));
			return (HttpURLConnection) url.openConnection(proxy);
		}
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * 按号码在通讯录中查找联系人姓名，找不到时返回 ""
	 */
	public static String searchContactNameByPhone(String phone, Context context) {
		String[] contact = Utils.lookupContact(context, phone);
		return contact == null || contact[1] == null ? "" : contact[1].trim();
	}

	/**
	 * 保存一条刚拨出的通话记录，时间为当前时间，姓名从通讯录查出
	 * 
	 * @param callType
	 *            通话类型：1 来电，2 去电，3 未接
	 * @param type
	 *            0 本软件回拨，1 系统通话
	 */
	public static void saveCalltoRecord(Context context, FinalDb db,
			String phone, int callType, int type, String account) {
		saveCalltoRecord(context, db, phone, null, callType, type, account,
				String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 保存一条通话记录。name 为空时从通讯录查出；不是联系人的记录姓名为 "unKnown"。
	 * 
	 * @param date
	 *            通话时间（毫秒）
	 */
	public static void saveCalltoRecord(Context context, FinalDb db,
			String phone, String name, int callType, int type, String account,
			String date) {
		if (phone != null) {
			phone = phone.trim();
		}
		if (TextUtils.isEmpty(name)) {
			name = searchContactNameByPhone(phone, context);
		}
		int isContact = 1;
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
			name = "unKnown";
			isContact = 0;
		}
		// 系统通话类型5（拒接）按来电记录
		if (callType == 5) {
			callType = 1;
		}
		CallRecord callRecord = new CallRecord();
		callRecord.setName(name.trim());
		callRecord.setPhone(phone);
		callRecord.setIsContact(isContact);
		callRecord.setCallType(callType);
		callRecord.setType(type);
		callRecord.setCallTime(Long.parseLong(date.trim()));
		callRecord.setAccount(account);
		db.save(callRecord);
	}
}
