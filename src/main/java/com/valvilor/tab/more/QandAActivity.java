package com.valvilor.tab.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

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
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webViewRootLl = (LinearLayout) findViewById(R.id.webview_ll);
		// The WebView is built in code and added to the container, then shows the bundled Q&A
		// page.
		webView = new WebView(this);
		webView.loadUrl("file:///android_asset/raw/QandA.html");
		webViewRootLl.addView(webView);
	}
	
	public void cancle(View v) {
		this.finish();
	}

}
