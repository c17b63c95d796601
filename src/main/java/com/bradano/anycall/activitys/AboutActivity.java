/*
 * Shows the app's about screen. On creation it fills the version label from the application's
 * version name. Each of its two buttons opens QandAActivity with a bundled HTML page from the
 * assets, plus a title and a back label passed as intent extras.
 */
package com.bradano.anycall.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends BaseFinalActivity {
	@ViewInject(id = R.id.about_top_version_tv)
	TextView tvVersion;
	/**
	 * The click attribute names the method the injector calls when this view is tapped, so
	 * renaming aboutService must be mirrored here.
	 */
	@ViewInject(id = R.id.about_service_ll , click="aboutService")
	Button about_service_ll;
	@ViewInject(id = R.id.about_privacy_ll , click="aboutPrivacy")
	Button about_privacy_ll;
	private String versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		versionName = AnycallApplication.getVersionName();
		tvVersion.setText("全能通 Version " + versionName);
	}
	

	/**
	 * Public with a single View parameter, the shape a layout onClick binding needs, and simply
	 * closes the screen.
	 */
	public void cancle(View v)
	{
		finish();
	}

	public void aboutService(View v) {
		Intent intent = new Intent(this,QandAActivity.class);
		// The "url", "title" and "back" keys must match what QandAActivity reads; aboutPrivacy
		// uses the same keys with a different page.
		intent.putExtra("url", "file:///android_asset/raw/sevice_rule.html");
		intent.putExtra("title","服务条款");
		intent.putExtra("back","关于我们");
		startActivity(intent);
	}

	public void aboutPrivacy(View v) {
		Intent intent = new Intent(this,QandAActivity.class);
		intent.putExtra("url", "file:///android_asset/raw/privacy.html");
		intent.putExtra("title","隐私政策");
		intent.putExtra("back","关于我们");
		startActivity(intent);
	}

}
