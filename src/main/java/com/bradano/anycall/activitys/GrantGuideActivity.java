/*
 * Shows a bundled HTML guide for granting permissions inside the security app named by the
 * "grant_packgename" extra, then lets the user open that app. onCreate maps the extra to one of
 * five asset pages and loads it in a WebView with JavaScript enabled. to_grant uses the same
 * value, kept in currentGrent, to open the system application settings or to launch the named
 * package.
 */
package com.bradano.anycall.activitys;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.valvilor.R;
import com.bradano.anycall.utils.UiTools;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 弹出的某个应用权限设置指导框
 * 
 */

@SuppressLint("SetJavaScriptEnabled")
public class GrantGuideActivity extends BaseFinalActivity {
	@ViewInject(id = R.id.webview_show)
	WebView webview;

	@ViewInject(id = R.id.btn_to_grant, click = "to_grant")
	Button to_grant;

	@ViewInject(id = R.id.btn_cancle, click = "cancle")
	Button btn_cancle;
	/**
	 * The GRANT_ constants are the values expected in the "grant_packgename" extra; each one
	 * selects the HTML_ page beside it.
	 */
	public final static String GRANT_360 = "com.qihoo360.mobilesafe";
	private String HTML_360 = "file:///android_asset/grant_guide/qihoo360.html";

	public final static String GRANT_QQ = "com.tencent.qqpimsecure";
	private String HTML_QQ = "file:///android_asset/grant_guide/qq.html";

	public final static String GRANT_LBE = "com.lbe.security";
	private String HTML_LBE = "file:///android_asset/grant_guide/lbe.html";

	/**
	 * Unlike the other constants this is a marker rather than a package name, so to_grant sends it
	 * to the system settings instead of trying to launch it.
	 */
	public final static String GRANT_XIOAMI = "GRANT_XIOAMI";
	private String HTML_XIAOMI = "file:///android_asset/grant_guide/xiaomi.html";

	public final static String GRANT_BAIDU = "cn.opda.a.phonoalbumshoushow";
	private String HTML_BAIDU = "file:///android_asset/grant_guide/baidu.html";

	/**
	 * Defaults to empty so the equals checks below never run on null.
	 */
	private String currentGrent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grant);

		Intent intent = getIntent();
		if (intent != null) {
			try {
				// When there are no extras, getExtras() returns null and the resulting exception
				// is caught below; a missing key falls back to "" through the default argument.
				currentGrent = intent.getExtras().getString("grant_packgename", "");
			} catch (Exception e) {
				currentGrent = "";
			}
		}

		// If no constant matches, htmlPath stays empty and is still passed to loadUrl.
		String htmlPath = "";
		if (currentGrent.equals(GRANT_360)) {
			htmlPath = HTML_360;
		} else if (currentGrent.equals(GRANT_QQ)) {
			htmlPath = HTML_QQ;
		} else if (currentGrent.equals(GRANT_LBE)) {
			htmlPath = HTML_LBE;
		} else if (currentGrent.equals(GRANT_XIOAMI)) {
			htmlPath = HTML_XIAOMI;
		} else if (currentGrent.equals(GRANT_BAIDU)) {
			htmlPath = HTML_BAIDU;
		}

		// Any exception while setting up or loading the WebView is ignored.
		try {
			webview.clearView();
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSupportMultipleWindows(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webSettings.setBuiltInZoomControls(true);
			// Wide viewport together with overview mode makes the page load zoomed out to fit the
			// screen width.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webview.loadUrl(htmlPath);

		} catch (Exception e) {

		}
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */

	public void cancle(View v) {
		finish();
	}
	/**
	 * 去授权 
	 * @param v
	 */
	public void to_grant(View v) {
		// Only the marker value opens application settings; every other value, including an empty
		// one, goes to the package launcher path.
		if (currentGrent.equals(GRANT_XIOAMI)) {
			Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
			GrantGuideActivity.this.startActivity(intent);
		} else {
			toAppByPackageName(currentGrent);
		}

	}

	/**
	 * 一键跳转到打开打开第三方应用
	 * 
	 */
	private void toAppByPackageName(String packagename) {
		// An empty name, from a missing or unreadable extra, only logs and returns.
		if (TextUtils.isEmpty(packagename)) {
			Log.e("doStartApplicationWithPackageName", "包名=null");
			return;
		} else {
			// 校验是否已安装该App
			PackageInfo packageinfo = null;
			try {
				// An uninstalled package throws NameNotFoundException here, leaving packageinfo
				// null for the toast branch below.
				packageinfo = getPackageManager().getPackageInfo(packagename, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageinfo == null) {
				UiTools.myToastString(GrantGuideActivity.this, "未安装该应用");
				Log.e("doStartApplicationWithPackageName", "未安装该应用");
				return;
			} else {
				try {
					// 通过getPackageManager()的queryIntentActivities方法遍历
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					// The query is limited to launcher activities of this one package.
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(packageinfo.packageName);

					List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);

					// The first launcher activity found is used; if the list is empty, next()
					// throws NoSuchElementException, which the catch below logs.
					ResolveInfo resolveinfo = resolveinfoList.iterator().next();
					if (resolveinfo != null) {
						// packagename = 参数packname
						String packageName = resolveinfo.activityInfo.packageName;
						// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
						String className = resolveinfo.activityInfo.name;
						// LAUNCHER Intent
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);

						// 设置ComponentName参数1:packagename参数2:MainActivity路径
						ComponentName cn = new ComponentName(packageName, className);

						// The explicit component makes the intent start exactly that activity.
						intent.setComponent(cn);
						startActivity(intent);

					}
				} catch (Exception e) {
					Log.e("doStartApplicationWithPackageName", "解析成功，开启失败");
					e.printStackTrace();
				}
			}
		}
	}
}
