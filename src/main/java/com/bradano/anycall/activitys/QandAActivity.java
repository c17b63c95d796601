/*
 * Displays a title and a web page, both taken from the launching intent's "title" and "url"
 * extras, with a back button that closes the screen.
 */
package com.bradano.anycall.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;

public class QandAActivity extends Activity {
	private Button mBack;
	private WebView webView;
	private LinearLayout webViewRootLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_q_and_a);
		mBack = (Button) findViewById(R.id.q_and_a_back_bt);
		// Finishing this activity returns the user to whatever screen started it.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webViewRootLl = (LinearLayout) findViewById(R.id.webview_ll);
		((TextView) findViewById(R.id.q_and_a_title)).setText(getIntent().getStringExtra("title"));
		// The WebView is built in code and added to the container, then shows the page that the
		// caller names in "url".
		webView = new WebView(this);
		webView.loadUrl(getIntent().getStringExtra("url"));
		webViewRootLl.addView(webView);
	}
	
	/**
	 * Closes the screen just as the back button does; the View parameter gives it the signature a
	 * click handler needs.
	 */
	public void cancle(View v) {
		this.finish();
	}

}
